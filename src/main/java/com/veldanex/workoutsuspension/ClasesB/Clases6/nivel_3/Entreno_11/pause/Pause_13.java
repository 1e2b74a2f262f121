/*
 * Runs a 40-second countdown screen for one exercise. It shows the exercise title, a gif loaded
 * from assets, a preview image and a progress bar. When the countdown ends it can play a whistle
 * and speak the exercise name, depending on the "pito" and "voz" preferences, then opens
 * MainActivity13 and clears the activity stack. The flags isPaused and isCanceled are shared with
 * the running timer: setting either makes the timer cancel itself at its next tick, while
 * timeRemaining keeps the last remaining milliseconds so the continue button can start a new timer
 * from that point. The banner ad follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Most controls stop the gif and set isPaused. Only the continue button clears it again and
 * restarts the countdown.
 */
public class Pause_13 extends AppCompatActivity {


    //Creo mis variables globales
    private SharedPreferences sharedPref; //Almacena valores que necesite para su uso posterior
    private ProgressBar progressBar; //Creo mi barra de progreso
    private TextView textView; //Creo mi texto
    /**
     * Seconds for the full countdown. It is also the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration; //Defino mi duración
    /**
     * Stays null until onCreate initializes it. Every spoken prompt on this screen goes through
     * it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;   //Creo mi gif

    //Pausar o reanudar temporizador
    private boolean isPaused = false;
    /**
     * Holds the most recent timer so the continue button and onDestroy can cancel it before it
     * fires.
     */
    private CountDownTimer countDownTimer;

    //Cancelar o continuar temporizador
    private boolean isCanceled = false;

    //Definimos para cuando el tiempo transcurrido (millisUntilFinished) se pueda continuar el tiempo donde se pauso
    private long timeRemaining = 0;

    //AdMobe
    private AdView mBottomBanner;
    // Device ID (los distintos dispositivos que quieres que tengan banners de prueba, por simplificar
    // yo he utilizado sólo mi dispositivo)
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //strings enviar como extra
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the left arrow is pressed.
     */
    String ejercicio0Name;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation doesn't recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info página clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown. The timer cancels itself on its
                // next tick (within 100 ms) and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; only its construction matters here.
                DialogInfoClases6Nivel3Entreno11 dialogoInfoRutina2 = new DialogInfoClases6Nivel3Entreno11(Pause_13.this);
            }
        });

        //Variables
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_24);
        // Name and description both come from the same string resource, so the detail screen
        // receives identical text for both extras.
        ejercicioDesc = getResources().getString(R.string.trx_24);
        // Asset file name, used both to load the gif below and as the "gif" extra.
        ejercicioGif = "trx_24.gif";
        ejercicioVideo = "PpHk_idgmws";

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Antes de referenciar el gif
        gifImageView = findViewById(R.id.gifImageView);

        // Carga el gif desde assets
        try {
            // Reads the whole asset into memory. An IOException is swallowed, so a missing file
            // leaves the gif view empty while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Referencia pause img
        ImageView ejerciciosOff = findViewById(R.id.ejer13);
        ejerciciosOff.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon red, marking the current step.
        ejerciciosOff.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen preview
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //Evento boton pestaña info
        final String titu = ejercicioName;
        // Final locals captured by the listener and sent as extras to the detail screen.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout onclick = findViewById(R.id.info);
        onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before leaving. Coming back through onStart restarts the gif but not the
                // timer.
                isPaused = true;
                Intent myIntent = new Intent(Pause_13.this, DetailActivityClases.class);
                myIntent.putExtra("titulo",titu);
                myIntent.putExtra("desc",des);
                myIntent.putExtra("gif",gif);
                myIntent.putExtra("video",video);
                startActivity(myIntent);
            }

        });

        // bottom banner programm.
        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // demanda de publicidad
        setUpBottomBanner();

        //Texo encima del temporizador
        TextView  textpause = findViewById(R.id.textPausa);
        textpause.setText(R.string.preparate);

        //Almacena valores que necesite para su uso posterior
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIempodefinido
        duration = Integer.parseInt("40") ;
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Se ejecuta el timer de la cuenta atras desde la duración definida
        long milisegundos = duration *1000;
        // Ticks every 100 ms so the pause flags are noticed quickly and the bar moves smoothly.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Stopping the timer here, instead of checking in onFinish only, leaves
                    // timeRemaining at the last value written before the pause.
                    cancel();
                } else {

                    // Integer division truncates, so 1999 ms shows as 1.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // updating progress bar
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);

                    //Cambiamos el valor de la variable al tiempo que falta para acabar
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish callback arriving after the user paused or left, which
                // would otherwise navigate a second time.
                if (isPaused || isCanceled) return;
                //Creamos sonido pitido al terminar la cuenta atrás
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Announces the exercise name before the next screen appears, unless "voz" is
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtText = ejercicioName;
                    ttsManager.initQueue(txtText);
                }
                progressBar.setProgress(0);

                //Creamos mi interface
                final Intent pausa = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(pausa);
                overridePendingTransition(0,0);
                // Closes this activity and the activities below it in the task that share its
                // affinity, so back from MainActivity13 does not return here.
                finishAffinity();
            }
        }.start();


        //Si vuelve al inicio
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation first and pauses the countdown meanwhile.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compratir en redes sociales
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser covers the screen.
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Continuar temporizador
        ImageView pasar = findViewById(R.id.continuar);
        pasar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer may not have ticked since isPaused was set. Now that the flag
                    // is cleared, it would keep running alongside the new one.
                    countDownTimer.cancel();
                }
                //Se reanuda el timer de la cuenta atras desde el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // updating progress bar
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);

                            //Cambiamos el valor de la variable al tiempo que falta para acabar
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same end-of-countdown behavior as the first timer: whistle, spoken name,
                        // empty bar, then MainActivity13 with the stack cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String txtText = ejercicioName;
                            ttsManager.initQueue(txtText);
                        }
                        progressBar.setProgress(0);
                        final Intent pasar = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(pasar);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick, and timeRemaining keeps the point to resume
                // from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtText);
                }
            }
        });

        //Intent ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well makes any pending onFinish return early, so this
                // screen cannot open MainActivity13 after it has been left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name while moving back to MainActivity12.
                    String txtText = ejercicio0Name;
                    ttsManager.initQueue(txtText);
                }
                final Intent left = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(left);
                overridePendingTransition(0,0);
                // Only this activity is finished, unlike the end of the countdown, which uses
                // finishAffinity.
                finish();
            }
        });

        //Intent ejercicio posterior
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The forward arrow reaches the same screen the countdown would, so it speaks
                    // this screen's exercise name.
                    String txtText = ejercicioName;
                    ttsManager.initQueue(txtText);
                }
                final Intent right = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(right);
                overridePendingTransition(0,0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the gif when the screen becomes visible again. The countdown stays in
        // whatever state the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while the screen is hidden. The timer keeps running unless a flag was set.
        gifImageView.stopAnimation();
    }

    //Permite mostrar el Dialog Exit Rutina en el button back (atrás)
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Ventana emergente cerrar rutina

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only need to create the
         * object.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable through back or an outside touch. Like the close and continue buttons,
            // this only dismisses the dialog, and the countdown stays paused until continuar is
            // pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDialog = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarlDialog = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only. The timer stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalirDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops any pending timer callback from navigating to
                    // MainActivity13 after the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves this screen and opens Clase6Nivel3Entreno11 instead of moving on to
                    // the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });
            buttonContinuarlDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Despite its label, this button does not restart the timer. It only closes
                    // the dialog.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //AdMobe
    // Configurar publicidad con los parámetros especificados
    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Registers DEVICE_ID as a test device, so that device is served test ads.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        // Start loading the ad in the background.
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener has no effect on the screen.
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
        // Forwards the activity's lifecycle to the banner so it can pause and resume its own work.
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
        // Cancels the countdown so it cannot reach onFinish and start MainActivity13 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
