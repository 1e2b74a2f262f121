/*
 * Runs one exercise screen within a workout sequence, showing the exercise name, a GIF from
 * assets, and a 50-second countdown in a text view and a reversed progress bar. Two kinds of timer
 * read the shared isPaused and isCanceled flags on each tick: the one started in onCreate and any
 * built by the continue button. Each cancels itself once either flag is set, leaving timeRemaining
 * as the resume point. When the countdown ends, or the right arrow is pressed, the screen moves on
 * to Pause_4 and the left arrow to Pause_3. The info, detail, share, close and back handlers only
 * pause, and the close dialog's exit button returns to the level screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    
    /**
     * Passed to addTestDevice on the banner request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds (50); it sets the starting milliseconds and is the base of the
     * progress divisor.
     */
    private int duration;

    /** is paused? */
    private boolean isPaused = false;
    /**
     * Current countdown; replaced on each continue, with the old one cancelled first.
     */
    private CountDownTimer countDownTimer;

    private boolean isCanceled = false;

    /**
     * Remaining ms from the last unpaused tick; continue restarts the countdown from it.
     */
    private long timeRemaining = 0;

    //EJERCICIO ACTUAL
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Resolved from a string resource and spoken by both the right arrow and onCountdownFinish.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView infoClases = findViewById(R.id.buttonInfoClases);

        // Flags the pause only; the running timer stops itself on its next tick, and continue must
        // be pressed after the dialog closes.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop the animation
                gifImageView.stopAnimation();
                // pause
                isPaused = true;
                //Mostramos el dialogo de informacion de la clase
                new DialogInfoClases8Nivel3(MainActivity3.this);
            }
        });

        //EJERCICIO NOMBRES
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z44);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_07);

        //NOMBRE DEL EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            // Reads the whole GIF asset into memory; on an IOException the view stays without
            // animation.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Variables
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;

        ImageView material = findViewById(R.id.ejer3);
        // Only the ejer3 equipment slot is set in this activity.
        material.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout detalle = findViewById(R.id.info);

        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop the animation
                gifImageView.stopAnimation();
                // pause
                isPaused = true;
                // Opens the detail screen with the name, description, GIF asset name and video id
                // under the keys titulo, desc, gif and video.
                Intent i= new Intent(MainActivity3.this, DetailActivityClases.class);

                //Intent para abrir DetailActivity con variables
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);

                startActivity(i);
            }
        });

        //PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIEMPO ENTRENAMIENTO
        duration = Integer.parseInt("50");

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON DE CONTINUAR

        final ImageView iniciar = findViewById(R.id.continuar);

        iniciar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only when paused; the new timer starts from timeRemaining, the value
                // recorded by the last unpaused tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //COUNTDOWN
                long mills = timeRemaining;
                long Interval = 100;

                // Cancelling the old timer keeps two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, a pause after a tick reported 18 700 ms restarts here with 18 700
                // ms, showing 18 with progress 18 700 / 500 = 37.
                countDownTimer = new CountDownTimer(mills, Interval) {
                    public void onTick(long millisUntilFinished) {
                        //Check if the counter is paused
                        if (!isPaused && !isCanceled) {
                            String num = String.valueOf(millisUntilFinished/1000);
                            textView.setText(num);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken continue prompt, queued only when the voz preference is on (default
                // true).
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //BOTON DE PAUSA

        final ImageView pausa = findViewById(R.id.pausa);

        // Pausing stops only the GIF directly; the countdown stops itself when its next tick sees
        // isPaused, so timeRemaining keeps the value from the last tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // stop the animation
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                //set paused
                isPaused = true;

            }
        });


        //BOTON HACIA LA IZQUIERDA
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags keep the pending timer from updating the views or reaching
                // onCountdownFinish while Pause_3 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The current exercise's name follows the pause text directly, with no
                    // separator added.
                    ttsManager.initQueue(textoPausa + ejercicio);
                }

                // Left goes to Pause_3 and announces the current exercise name. Right and the
                // natural finish go to Pause_4 and announce the next one.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);

                //Evita que se muestre la transicion entre activities
                overridePendingTransition(0, 0);

                // finish() removes this screen, so going back from Pause_3 does not land here.
                finish();

            }
        });

        //BOTON HACIA LA DERECHA
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so any running timer cancels itself on its next tick before
                // Pause_4 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(textoPausa + ejercicio);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);

                //Evita que se muestre la transicion entre activities
                overridePendingTransition(0, 0);

                finish();

            }
        });

        //BOTÓN PARA SALIR DE RUTINA
        final ImageView cerrar = findViewById(R.id.buttonClose);

        // The dialog's continue and X buttons only dismiss it, so the countdown resumes only
        // through the on-screen continue button.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ejecutamos el dialogo "Cerrar rutina" cuando pulsamos la X
                new DialogCerrarRutina(MainActivity3.this);
                // stop the animation
                gifImageView.stopAnimation();
                // pause
                isPaused = true;
            }
        });

        //BOTON PARA COMPARTIR

        final ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // stop the animation
                gifImageView.stopAnimation();
                // pause
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // System chooser with a fixed title; the countdown stays paused on return.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties toward the opposite edge.
        progressBar.setRotation(180);

        //TextView del temporizador
        textView = findViewById(R.id.timer);

        //Activar Voz
        ttsManager = new TTSManager();
        // The views and TTS are assigned before the first timer starts, because its ticks write
        // the text and bar and the button handlers speak through ttsManager.
        ttsManager.init(this);

        //COUNTDOWN - MILISEGUNDOS
        long millisInput = duration * 1000;
        // millisInput is 50 * 1000 = 50 000 ms, computed as int and widened; ticks are requested
        // every 100 ms.
        long millisInterval = 100;

        countDownTimer = new CountDownTimer(millisInput, millisInterval) {
            public void onTick(long millisUntilFinished) {
                //Check if the counter is paused
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 49 950 ms shows 49.
                    String num = String.valueOf(millisUntilFinished/1000);
                    textView.setText(num);
                    // Remaining ms over duration * 10: 50 000 / 500 = 100 at the start, 25 000 /
                    // 500 = 50 halfway, and 400 / 500 = 0 near the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A pause or cancel just before the end skips the move to Pause_4.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; it does not resume the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // CLASE DEL DIALOGO PARA CERRAR RUTINA

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation in its constructor. X and continue only dismiss
         * it, and setCancelable(true) also lets back or an outside tap dismiss it, so the
         * countdown stays paused in all these cases.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // referencias de los botones del cuadro de dialogo
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //HAcemos click en X
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // algunos botones del cuadro de dialogo
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops the countdown so it cannot open Pause_4 after the routine has been
                    // left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it with the same affinity, then starts
                    // the level screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // ahora que se configuro todo, se muestra el dialog
            dialog.show();
        }
    }

    // onBackPressed

    @Override
    public void onBackPressed() {
        //Ejecutamos el dialogo "Cerrar rutina" cuando pulsamos en able antiguo atras.
        new DialogCerrarRutina(MainActivity3.this);
        // stop the animation
        gifImageView.stopAnimation();
        // pause
        isPaused = true;
    }

    // FIN DEL ENTRENAMIENTO - ABRE PAUSE 3

    private void onCountdownFinish() {
        //progress bar and timer to 0
        progressBar.setProgress(0);
        //Play sound
        if (sharedPref.getBoolean("pito", true)){
            // The whistle plays only when the pito preference is on (default true).
            SoundPool.playWhistle(getApplicationContext());
        }

        //Voice
        if (sharedPref.getBoolean("voz", true)){
            // The next exercise is announced because this path leads to Pause_4.
            String text = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(text + siguiente);
        }

        //Intent será para ir al activity
        Intent i = new Intent(MainActivity3.this, Pause_4.class);
        // The finished screen is replaced by Pause_4 with no transition, and finish() keeps back
        // from returning to it.
        startActivity(i);
        //Evita que se muestre la transicion entre activities
        overridePendingTransition(0, 0);
        finish();
    }

    //BANNER

    private void setUpBottomBanner() {
        // Banner request marked with the test device id.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(MainActivity3.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Empty callbacks: banner events cause no action.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    /**
     * Banner pause and resume follow the activity lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Cancels the countdown so no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
