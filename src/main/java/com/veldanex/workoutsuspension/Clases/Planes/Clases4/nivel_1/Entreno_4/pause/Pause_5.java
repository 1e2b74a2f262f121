/*
 * Runs a ten-second rest screen before the exercise that MainActivity5 shows. It displays that
 * exercise's name and animated GIF, counts down with a progress bar, and when time runs out it
 * plays an optional whistle, speaks the exercise name and opens MainActivity5. Pausing works
 * through flags: every pause path sets isPaused, and the running timer cancels itself on its next
 * tick, leaving the last remaining time in timeRemaining. Continue builds a new timer from that
 * value. The left and right buttons also set isCanceled and jump straight to MainActivity4 or
 * MainActivity5, and the close dialog can leave to Clase4Nivel1Entreno4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. Both timers divide by it to scale the progress bar, so it keeps the
     * full length even after a resume.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close, back, left and right paths, and cleared only
     * by Continue. Each timer reads it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned because the screen is leaving. While it is set, both onTick
     * and onFinish do nothing except cancel.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick that ran while not paused. Continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Spoken only when the left button goes back to MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Establesco mi layout en portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Estableco el contenido de la pantalla
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Cuando pulso sobre la informacion
        ImageView infoFloat = findViewById(R.id.buttonInfoClases);
        infoFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar GifImageView
                gifImageView.stopAnimation();
                // The countdown is not stopped directly here. The flag makes the running timer
                // cancel itself on its next tick, and it stays paused until Continue is pressed.
                isPaused = true;
                //Aclaración del entrenamiento
                new DialogInfoClases4Nivel1Entreno4(Pause_5.this);

            }
        });

        //************************EJERCICIOS DEL PLAN******************************

            //Nombre del ejercicio
            ejercicio0Name = getResources().getString(R.string.z39);
        
            // Used as the screen title, sent to the detail screen, and spoken when the countdown
            // ends or the right button is pressed.
            ejercicioName = getResources().getString(R.string.z43);

            ejercicioDesc = getResources().getString(R.string.Desc_z43);

            //Gif del ejercicio
            ejercicioGif = "z43.gif";

            //Video del ejercicio
            ejercicioVideo = "4h8Kr1iYGqs";

        //************************EJERCICIOS DEL PLAN******************************

        //Añadimos el título del ejercicio
        TextView textTituloFloat = findViewById(R.id.titulo);
        textTituloFloat.setText(ejercicioName);

        //Insertamos los gif de los ejercicios
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory so GifImageView can decode it from bytes. If
            // the asset cannot be opened, the view stays empty and the rest of the screen still
            // sets up.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Añadimos los circulos de los ejercicios
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the drawable's colours with red while keeping its shape, which marks the
        // ejer5 circle as the current position.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Añadimos la imagen central
        ImageView logotipoFloat = findViewById(R.id.image);
        logotipoFloat.setImageResource(R.drawable.clases_04);

        //Añadimos información para el intent
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoButtonFloat = findViewById(R.id.info);
        infoButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar GifImageView
                gifImageView.stopAnimation();
                isPaused = true;

                //Mostrar nuevo activity
                Intent i = new Intent(Pause_5.this, DetailActivityClases.class);
                //Añadimos extras
                i.putExtra("titulo", titulo);
                //Añadimos extras
                i.putExtra("desc", desc);
                //Añadimos extras
                i.putExtra("gif", gif);
                //Añadimos extras
                i.putExtra("video", video);

                // The countdown stays paused after returning from the detail screen, because
                // isPaused is only cleared by Continue.
                startActivity(i);

            }
        });

        //Boton de Volver Atrás
        ImageView backButtonFloat = findViewById(R.id.buttonClose);
        backButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog decides between leaving and staying. Pausing here keeps the countdown
                // from reaching onFinish while the dialog is open.
                new DialogCerrarRutina(Pause_5.this);

                //Pausar GifImageView
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir Información de la app
        ImageView shareButtonFloat = findViewById(R.id.buttonShare);
        shareButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar GifImageView
                gifImageView.stopAnimation();
                isPaused = true;

                //Mostrar nuevo activity
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"
                );
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Añado la función para banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since setUpBottomBanner loads the ad
        // into it.
        this.setUpBottomBanner();

        //TextView
        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Must be assigned before the timer starts, because onFinish and the buttons read the
        // "pito" and "voz" flags from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //El tiempo en segundos
        String getSeconds = "10";
        duration = Integer.parseInt(getSeconds);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar half a turn makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        //Añadir voz
        ttsManager = new TTSManager();
        // Initialised before any callback can queue speech through initQueue.
        ttsManager.init(this);

        // 10 seconds gives 10,000 ms, ticking every 100 ms.
        final long milliseconds = duration*1000;

        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused timer cancels itself instead of being cancelled from outside.
                // timeRemaining is not updated on that tick, so it keeps the last running value.
                if (isPaused || isCanceled) {

                    this.cancel();

                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns the remaining milliseconds into a percentage
                    // of the full time. For example, 7,500 ms left divided by 100 gives 75, and
                    // the label shows 7,500/1000 = 7.
                    final int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish(){
                // If a pause or cancel happened before the last tick could cancel the timer,
                // onFinish must not navigate.
                if (isPaused || isCanceled) return;

                // Both sound options default to on when no preference has been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the same task, so
                // going back from MainActivity5 does not return here.
                finishAffinity();

            }

        }.start();

        //Añadir boton para continuar
        ImageView continueButtonFloat = findViewById(R.id.continuar);
        continueButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something has paused the countdown.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String continueString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueString);
                }

                //Reenicio el GifImageView
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the new timer is built, so it resumes from the last tick that ran
                // while not paused.
                long time = timeRemaining;

                if (countDownTimer != null) {
                    // isPaused has just been cleared, so an old timer that has not yet reached its
                    // next tick would otherwise keep counting on the same views.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            this.cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so resuming with 4,300 ms left
                            // shows 43 rather than jumping back to 100.
                            final int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }


                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        //Añadir boton para pausar este ejercicio
        ImageView pauseButtonFloat = findViewById(R.id.pausa);
        pauseButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar GifImageView
                gifImageView.stopAnimation();
                // Only the flag and the animation change here. The timer notices the flag on its
                // next tick and stops, keeping timeRemaining for Continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseString);
                }

            }
        });

        //Añadir boton para ejercicio anterior
        ImageView leftButtonFloat = findViewById(R.id.left);
        leftButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled also makes a late onFinish return early, so the timer cannot launch
                // MainActivity5 after this button has already navigated.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String backString = ejercicio0Name;
                    ttsManager.initQueue(backString);
                }

                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Unlike the end of the countdown, finish() closes only this activity.
                finish();

            }
        });

        //Añadir boton para el siguiente ejercicio
        ImageView rightButtonFloat = findViewById(R.id.right);
        rightButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags stop the countdown before jumping straight to MainActivity5, so the
                // rest period is skipped.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextString = ejercicioName;
                    ttsManager.initQueue(nextString);
                }

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // gifImageView is assigned in onCreate, which runs before onStart. The animation restarts
        // when the screen becomes visible, but isPaused is left unchanged, so the countdown does
        // not resume.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops while the screen is hidden. The countdown is governed only by the
        // flags, not by this callback.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Mostrar dialogo para salir
        new DialogCerrarRutina(Pause_5.this);

        //Pausar GifImageView
        gifImageView.stopAnimation();
        // super.onBackPressed() is not called, so the back button opens the close dialog instead
        // of finishing the activity.
        isPaused= true;
    }

    private class DialogCerrarRutina{

        /**
         * Builds and shows the dialog as soon as it is constructed. Callers only create it and
         * keep no reference.
         */
        private DialogCerrarRutina(final Context context){

            //Mostramos diálogo de cerrar rutina
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by an outside touch leaves isPaused set, so the countdown
            // waits for Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Layout boton para cerrar el dialogo
            ImageView cerrarRutina = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Boton salir
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first stops the timer on its next tick, so it cannot
                    // navigate to MainActivity5 after the user leaves.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno4.class));
                }
            });

            //Boton continuar
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    //Métodos para el anuncio
    private void setUpBottomBanner() {
        // Request test ads on devices.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // The listener is attached after the load has been requested.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
    }

    //Métodos para el anuncio
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed along with the activity lifecycle.
            mBottomBanner.resume();
        }
    }

    //Métodos para el anuncio
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Métodos para el anuncio
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here stops timer callbacks from touching views or starting activities
            // after the activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
