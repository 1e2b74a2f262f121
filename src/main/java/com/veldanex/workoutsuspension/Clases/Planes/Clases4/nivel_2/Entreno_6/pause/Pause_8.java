/*
 * Runs the 40-second rest screen shown before the exercise opened by MainActivity8, with that
 * exercise's title, GIF, description link and a shrinking progress bar. Every button and both
 * timer callbacks share isPaused, isCanceled and timeRemaining: ticks record the time left until a
 * flag is set, then cancel the timer. onFinish opens MainActivity8 only if neither flag is set.
 * Continue cancels any old timer and starts a new one from timeRemaining. The left arrow opens
 * MainActivity7, the right arrow opens MainActivity8, and the exit dialog opens
 * Clase4Nivel2Entreno6. Any of these sets isCanceled so that a leftover timer stays silent.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Assigned in onCreate before onStart and onStop use it, so those lifecycle methods can call
     * it without a null check.
     */
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise before this pause; it is spoken only when the left arrow is used.
     */
    String ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by info, share, close, pause, back and both arrows; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran unpaused; it is 0 before the first
     * tick, so continuing that early starts a timer with no time left.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;


    private SharedPreferences sharedPref;


    /**
     * Registered through addTestDevice in every ad request made by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    /**
     * All setup runs here: resources and views are read, then listeners are attached, and the
     * first timer is started before the remaining buttons are wired.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Creating the dialog is all that happens here; after it closes, isPaused remains
                // true until continue is pressed.
                DialogInfoClases4Nivel2Entreno6 dialogInfo= new DialogInfoClases4Nivel2Entreno6(Pause_8.this);

            }
        });




        // Values for the exercise previewed on this screen; ejercicioName doubles as the spoken
        // cue when the countdown ends or the right arrow is used.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";



        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is loaded as one byte array from assets; if the asset cannot be read the
        // exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
        }


//////// Colores para los Ejercicios
        ImageView icono8 = findViewById(R.id.ejer8);
        icono8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's visible pixels with colorRojo and leaves its transparent areas
        // untouched.
        icono8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

         ImageView imagen= (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);



        // Copied into finals so the click listener below can capture them.
        final String titulo1= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;


        //Activar vista Descripcion

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown, and returning does not restart it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent detailIntent = new Intent(Pause_8.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo",titulo1);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video);
                startActivity(detailIntent);

            }
        });

        // AdMob

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();






        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Whistle ("pito") and voice ("voz") are both on by default, because each lookup passes
        // true as the fallback.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        // Gives 40 seconds; the same value drives both the initial timer and the progress divisor.
        duration = Integer.parseInt("40");




       progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned upside down, so its fill shrinks toward the opposite end as the
        // countdown runs.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised before the timer exists, so initQueue is never called on an
        // uninitialised manager from these callbacks.
        ttsManager.init(this);



        // The product is computed as int and then widened: 40 * 1000 = 40000 ms.
        long millisInFuture = (duration * 1000);
        long countDownInterval = 100; //In Millis
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Both flags are checked on every tick because a pause or exit can happen between
                // ticks.
                if(!isPaused&& !isCanceled) {
                    // Código para actualizar la duración restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                                        progressBar.setProgress(progress);
                    // Updated only in this branch, so a paused timer keeps the last value shown on
                    // screen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el temporizador
                    cancel();

                }
            }

            @Override
            public void onFinish() {
                // A late onFinish after a pause or exit returns before any sound, speech or
                // navigation.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent siguiente = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(siguiente);

                // Sin animación de transición
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task with the
                // same affinity, so back from MainActivity8 does not return to them.
                finishAffinity();

            }


        }.start();


        //Cerrar Rutina
        ImageView close =(ImageView)findViewById(R.id.buttonClose);
        // The countdown is paused behind the exit dialog and stays paused if the user chooses to
        // continue there.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //gifview pausa
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share =(ImageView)findViewById(R.id.buttonShare);
        // The countdown pauses while the share chooser is shown and does not resume on return.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Compartir applicacion
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });



        // Continuar timer

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Doing nothing while the timer runs prevents a second timer from being started.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;



                // Starts from the last recorded tick, so up to about 100 ms of the paused
                // countdown is repeated.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; //In Millis
                // The earlier timer already cancelled itself when it saw isPaused; cancelling
                // again makes sure only the new one can fire.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement repeats the original callbacks exactly, so pausing and resuming
                // again works the same way each time.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Código para actualizar la duración restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detener el temporizador
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer; pressing the right arrow or exit after
                        // resuming stops this timer's finish too.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent siguiente = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(siguiente);

                        // Sin animación de transición
                        overridePendingTransition(0, 0);

                        // Ends as the uninterrupted countdown does, clearing this screen and those
                        // below it with the same affinity.
                        finishAffinity();


                    }


                }.start();




            }
        });
        // Pausar
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pausing leaves the timer to cancel itself on its next 100 ms tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // paused voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(text);

                }
            }
        });


        //-------------ejercicios--------------------------


        // ejercicio anterior

        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set before leaving so the running timer stops and cannot also open
        // MainActivity8.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;  // Use the stored ejercicio0Name
                    ttsManager.initQueue(text);
                }



                Intent ejer = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(ejer);
                // Sin animación de transición
                overridePendingTransition(0, 0);

                // Only this activity is finished, so screens beneath it in the task remain.
                finish();

            }
        });

        // ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the remaining countdown and opens the same next screen the timer would, but
        // without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;  // Use the stored ejercicioName
                    ttsManager.initQueue(text);
                }

                Intent ejer = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(ejer);
                // Sin animación de transición
                overridePendingTransition(0, 0);
                // Uses finish, unlike onFinish, which uses finishAffinity.
                finish();

            }
        });

    }

//--Gifimageview ---------
    @Override
    protected void onStart() {
        // Only the GIF resumes here; if a button paused the countdown, it stays stopped.
        super.onStart();
        gifImageView.startAnimation();



    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the screen is no longer visible; the countdown is not affected.
        gifImageView.stopAnimation();
    }

    // Abandonar Rutina
    @Override
    public void onBackPressed() {
        // super is not called, so back only opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        //Gifview pause
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds and shows the dialog immediately; callers do not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button close = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before finishing so that no timer callback still pending
                    // can open MainActivity8.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    Intent inicio = new Intent(getApplicationContext(), Clase4Nivel2Entreno6.class);
                    startActivity(inicio);


                }
            });


            // Closing the dialog this way does not restart the countdown; the screen's continue
            // button must be used.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    // ----------------------AdMob
    private void setUpBottomBanner() {

        // One request is built when the screen is created; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The lifecycle calls are forwarded only when the banner view was found in the layout.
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
        // Cancelling the timer stops a countdown that is still running from navigating after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
