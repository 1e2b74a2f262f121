/*
 * Runs one timed suspension-training exercise screen: it shows a title, an animated GIF from
 * assets and a 45-second countdown that fills a progress bar and a seconds label, then whistles,
 * speaks the next exercise and moves to the next pause screen. Pausing works through the shared
 * isPaused and isCanceled flags rather than by stopping the timer directly: a timer callback that
 * sees either flag cancels itself, and the continue button builds a new timer from the last saved
 * timeRemaining. The left and right arrows and the countdown's end each start a pause screen and
 * finish this one. Leaving the routine goes through a dialog that clears the task and reopens the
 * routine screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the timers use it both for their total length and as the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * True while the countdown must stay still; timer callbacks cancel themselves when they see
     * it, and the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, so any running timer stops and its onFinish does not
     * navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    //AdMob
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //TTS
    private TTSManager ttsManager = null;
    //DATOS SERIES SIGUIENTES
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    //ANIMATION ON
    @Override
    protected void onStart() {
        super.onStart();
        //gif
        gifImageView.startAnimation();
    }
    //ANIMATION OFF
    @Override
    protected void onStop() {
        super.onStop();
        //gif
        gifImageView.stopAnimation();
    }


    //CERRAR RUTINA
    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen; it opens the exit dialog
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity2.this);
        //gif
        gifImageView.stopAnimation();
        // The running timer sees this on its next tick and cancels itself, freezing timeRemaining
        // at its last value.
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ORIENTACIÓN PORTRAIT
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //XML
        setContentView(R.layout.activity_clase_ejercicio);

        //CLASES INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif
                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from running out while the info dialog is open;
                // it only starts again through the continue button.
                isPaused = true;
                //DIALOG
                new DialogInfoClases5Nivel3Entreno1(MainActivity2.this);
            }
        });

        //DATOS EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_15);
        // The description is taken from the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        ejercicioNext = getResources().getString(R.string.trx_02);

        //IMAGEN
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Starts as an empty array; if opening the asset throws, the exception is swallowed and
        // the view gets no GIF bytes or animation.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //VARIABLES FINALS
        final String titu,des,g,v;
        // The info click listener sends these final copies to the detail screen.
        titu = ejercicioName; des = ejercicioDesc; g = ejercicioGif; v = ejercicioVideo;
        //ICONO
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        //INFO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //gif
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen; onStart
                // restarts the GIF, but the timer only resumes through the continue button.
                isPaused = true;
                //DETALLE
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });



        //PREFERENCIAS DE USUARIO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIEMPO
        duration = Integer.parseInt("45");

        //AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the countdown is running does nothing.
                if (!isPaused) return;
                //gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved tick: paused at 30200 ms, the new timer starts at
                // 30200, shows "30" and progress 30200 / 450 = 67.
                long timeRemainingFinal= timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer before a new one is built.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingFinal, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration * 10 maps the remaining time to 0 to
                            // 100: with 45 seconds the divisor is 450, so 45000 ms gives 100 and
                            // 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            // Saved only on ticks that run, so a pause keeps the value from the
                            // tick before it.
                            timeRemaining = millisUntilFinished;
                        }
                        else cancel();

                    }

                    public void onFinish() {
                        // A pause or cancel that came after the last tick must not trigger the
                        // move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, before any click on this button can
                    // happen.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif
                gifImageView.stopAnimation();
                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    String paus = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paus);
                }
                // The pause button itself does not cancel the timer; the flag makes the next tick
                // cancel it.
                isPaused = true;
            }
        });

        //PAUSA-ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops the running timer, so it cannot call onCountdownFinish
                // after this screen is left.
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise's name before
                    // moving to the Pause_2 screen.
                    ttsManager.initQueue(pausa + name);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Apagado de animación
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, and onDestroy then cancels
                // the timer.
                finish();
            }
        });

        //PAUSA-SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // Speaks the pause phrase and the next exercise's name, the same as when the
                    // countdown ends, then goes to Pause_3.
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                // Apagado de animación
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //VOLVER A LA PANTALLA PRINCIPAL
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // not used.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity2.this);
                //gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR EL ENLACE DE GOOGLE PLAY
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif
                gifImageView.stopAnimation();
                // The countdown is paused while the share chooser is open and stays paused
                // afterwards until continue is pressed.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it drains as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Started last in onCreate, after progressBar, textView and ttsManager are set, because
        // its callbacks and onCountdownFinish use all three.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue timer: it updates the label, progress and
                // timeRemaining only while running, and otherwise cancels itself.
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else cancel();

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }
    /**
     * Runs once when a timer reaches zero without being paused or canceled: it empties the bar,
     * plays the whistle and speaks the next exercise if the "pito" and "voz" preferences allow,
     * both of which default to true when unset, then opens Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Check if we have to play a sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //TTS
        if (sharedPref.getBoolean("voz",true)){
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        // Apagado de animación
        overridePendingTransition(0, 0);
        // Finishing this screen lets onDestroy cancel the timer.
        finish();
    }

    //SALIR DE LA RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds a cancelable, untitled dialog with a transparent background and shows it at the
         * end of the constructor; none of its buttons resumes the countdown.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Archivo XML para la personalización del cuadro de DIÁLOGO
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //ASIGNO A CADA UNO DE MIS ELEMENTOS EL ARCHIVO XML
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //AL CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //AL SALIR DE LA RUTINA
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown so it cannot move on to a pause screen after the routine
                    // is left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, and
                    // the routine screen is then started on its own.
                    finishAffinity();
                    // Uses the application context to start the activity after finishAffinity.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
                }
            });

            //AL CONTINUAR LA RUTINA
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cierro el diálogo
                    dialog.dismiss();
                }
            });

            //SHOW
            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // Build an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity2.DEVICE_ID).build();

        // Load ads into Banner Ad
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused with the activity.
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
        // Cancels whichever timer was last started, so no tick touches the views after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
