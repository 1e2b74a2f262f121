/*
 * Runs one timed exercise screen. It shows the exercise title, an image, and a GIF read from
 * assets, then counts down 45 seconds, updating a number and a rotated progress bar every 100 ms.
 * When the countdown ends it can whistle and speak the next exercise, then opens Pause_7 and
 * closes itself. Buttons for pause, info, share and close set isPaused, and the running timer
 * cancels itself on its next tick. Continuing builds a new timer from timeRemaining. isCanceled
 * marks that the screen is being left, so a late tick or finish cannot navigate a second time. A
 * bottom banner ad is paused, resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Marked as a test device in every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Countdown length in seconds. It is also the divisor base for the progress value in both
     * timers.
     */
    private int duration;

    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private TextView textView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    //ADS GOOGLE
    private AdView mBottomBanner;

    /**
     * Set by every button that interrupts the exercise. Each timer checks it on every tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left, right, or leaving from the close dialog). It
     * stops a pending tick or finish from updating views or opening Pause_7 after another screen
     * was already started.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button uses this value
     * as the length of the resumed timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Establece la orientación del dispositivo en vertical y la layout principal.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //CUADRO DE DIALOGO INFORMACION DE LA RUTINA
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the routine info dialog pauses both the GIF and the countdown. They resume only
        // through the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //DIALOGO
                new DialogInfoClases5Nivel2Entreno5(MainActivity6.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);

        //GIF DEL EJERCICIO
        ejercicioGif = "trx_04.gif";

        ejercicioVideo = "YydaGr2-88o";

        // Name of the following exercise. It is appended to the spoken pause text when skipping
        // forward and when the countdown finishes.
        ejercicioNext = getResources().getString(R.string.trx_05);

        //INSERTAR IMAGEN EN EL DRAWABLE
        ImageView trx05 = (ImageView) findViewById(R.id.image);
        trx05.setImageResource(R.drawable.clases_b_05);

        //INSERTAR TITULO DEL EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //INSERTAR EL GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Loads the whole GIF asset into memory. If the asset cannot be opened, the view stays
            // without an animation and the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //BOTON INFO EJERCICIO
        final String titulo1 = ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        //IMAGEN TOOL
        ImageView image6 = (ImageView)findViewById(R.id.ejer6);
        image6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF name and video id as extras to the detail screen.
                // The countdown stays paused while that screen is open.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }

        });

        //SONIDO Y VOZ
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity6.this);

        //DURACION DEL TEMPORIZADOR
        String durationInit = "45";
        // 45 seconds, so the first timer runs 45000 ms in 100 ms steps.
        duration = Integer.parseInt(durationInit);

        //ADS GOOGLE
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause. Without this guard, a tap during a running countdown
                // would start a second timer alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer first. It may still be running if its next tick has not
                // yet seen isPaused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //REANUDAR LA CUENTA ATRAS CON EL TIEMPO RESTANTE
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0..100. With duration 45 the divisor is
                            // 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // detener el temporizador si está en pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so voice prompts play unless the stored
                // flag is false.
                if (sharedPref.getBoolean("voz", true)) { //INICIARLO
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing does not stop the timer directly. It sets isPaused, and the timer's next onTick
        // calls cancel(), while timeRemaining keeps the last value shown.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) { //INICIARLO
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the still-running timer cancels on its
                // next tick and its onFinish cannot also open Pause_7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String text = pausaText + name;
                    ttsManager.initQueue(text);

                }

                // Goes back to the pause screen before this exercise. finish() removes this
                // screen, so returning from the pause screen does not land here. The zero
                // transition removes the switch animation.
                Intent pauseIntent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String text = pausaText + next;
                    ttsManager.initQueue(text);

                }

                // Skips ahead to the same pause screen the finished countdown opens, announcing
                // the next exercise's name.
                Intent nextPauseIntent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(nextPauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR
        ImageView cerrar =(ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also pauses the countdown, so it stays stopped if the dialog is dismissed.
                // Resuming needs the continue button.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR CON INTENT
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through the system share chooser, with the
                // countdown paused.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        float rotation = 180;
        // Rotating by 180 degrees makes the bar fill from the opposite side, so it shrinks toward
        // that side as progress falls.
        progressBar.setRotation(rotation);

        //TEMPORIZADOR
        textView = findViewById(R.id.timer);

        // Created after the click listeners are set. This works because those listeners read
        // ttsManager only when tapped, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this); //Inistzialize the tts library

        //METODOS DEL TEMPORIZADOR DESDE LA CLASE CountDownTimer

        //CUENTA ATRAS
        long millisInFuture = duration * 1000;
        // The timer is started last in onCreate because onTick writes to textView and progressBar,
        // which are assigned just above.
        long countDownInterval = 100; // 100 milisegundos
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // actualizar la vista del tiempo restante
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // calcular el progreso para la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ran out after a pause or after leaving must not advance to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //LOS OBSERVADORES
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //BOTON RETROCESO DEL SISTEMA PARA CERRAR
    @Override
    public void onBackPressed() {
        // The system back button does not close the screen directly. It opens the same close
        // dialog as the close button and pauses the countdown.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CLASE PARA CERRAR LA RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            //CUADRO DE DIALOGO PARA CERRAR LA RUTINA
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or the back key dismiss it, like the close and
            // continue buttons. All three leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left before finishing, so any tick still pending does
                    // nothing. finishAffinity closes the activities in this task, then the
                    // routine's overview screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
                }
            });

            //CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It resets the bar, then plays
     * the optional whistle ("pito", default true) and voice prompt before moving on.
     */
    private void onCountdownFinish() {
        //inicializar el progreso
        progressBar.setProgress(0);

        //SONIDO
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String text = pausa + next;
            ttsManager.initQueue(text);

        }

        //PASAR AL SIGUIETE EJERCICIO
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        // Same exit as the right button: Pause_7 with no animation, and this screen removed by
        // finish().
        overridePendingTransition(0, 0);
        finish();
    }

    //CONFIGURAR LOS ANUNCIOS DE GOOGLE
    private void setUpBottomBanner() {
        // Builds a banner request that treats DEVICE_ID as a test device and loads it into the
        // bottom banner. Both listener callbacks are empty, so ad events change nothing on screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //REANUDAR EL ANUNCIO
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the case where the banner view was not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //PAUSAR EL ANUNCIO
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //DESTRUIR EL ANUNCIO
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
