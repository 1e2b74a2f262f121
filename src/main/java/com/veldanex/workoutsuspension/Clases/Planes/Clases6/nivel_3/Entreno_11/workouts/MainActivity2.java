/*
 * Runs one timed exercise in a workout sequence: it shows the exercise name, an animated GIF from
 * assets and a 40-second countdown with a progress bar. When the countdown ends it whistles,
 * announces the next exercise and moves to Pause_3. The flags isPaused and isCanceled are shared
 * by every button handler and both timer callbacks. The handlers only set these flags, and the
 * running timer cancels itself on its next tick, while timeRemaining keeps the last tick's value
 * so the resume button can start a fresh timer from that point. The left and right buttons leave
 * early for Pause_2 or Pause_3, and the close and back buttons open a confirmation dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity
{

    private GifImageView gifImageView;
    /**
     * Set by any handler that stops the exercise; the running timer reads it on each tick, cancels
     * itself, and its onFinish skips the move to the next screen.
     */
    private boolean         isPaused         = false;
    private CountDownTimer  countDownTimer;
    /**
     * Set when the user is leaving this screen (left, right, or Salir in the dialog), so a timer
     * still running cannot trigger onCountdownFinish afterwards; cleared again only by resume.
     */
    private boolean         isCanceled       = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled; the resume handler uses it as
     * the length of the new timer.
     */
    private long            timeRemaining    = 0;
    private ProgressBar     progressBar;
    private TextView        textView;
    /**
     * Exercise length in seconds; the timer length is duration * 1000 and the progress divisor is
     * duration * 10.
     */
    private int             duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private TTSManager ttsManager    = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Info button
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Pause and show the info dialog
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built only for its side effect of showing itself; the timer keeps
                // counting until its next tick sees isPaused.
                DialogInfoClases6Nivel3Entreno11 dialogInfoClases6Nivel3Entreno11 = new DialogInfoClases6Nivel3Entreno11(MainActivity2.this);
            }
        });


        // URL Gif/Anleitung
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        // Siguiente Ejercicio
        ejercicioNext = getResources().getString(R.string.z38);

        // Imagen
        ImageView ejerImagen = findViewById(R.id.image);
        // Clase de la Rutina
        ejerImagen.setImageResource(R.drawable.clases_06);
        // Nombre Ejercicio
        TextView ejerTitulo = findViewById(R.id.titulo);
        ejerTitulo.setText(ejercicioName);

        // Gif Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, which leaves the view with no animation while
        // the rest of the screen still works.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }
        catch (IOException ex)
        {
        }


        // These local copies are what the detail click handler captures and sends as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Info Video Ejercicio
        ImageView ejerInfo = findViewById(R.id.ejer2);
        ejerInfo.setImageResource(R.drawable.ic_tool_8);

        // Click Ventana InfoDetalle Actividad
        LinearLayout vista;
        vista = (LinearLayout) findViewById(R.id.info);
        vista.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise's title, description, GIF asset name and video id under the
                // keys titulo, desc, gif and video.
                Intent i =new Intent(MainActivity2.this,DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });


        // Continuar / pausar timer
        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        ImageView buttonStop2;
        buttonStop2 = (ImageView) findViewById(R.id.pausa);



        // Default preferences hold the user's switches: "voz" for spoken cues and "pito" for the
        // whistle, both on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);

        // The duration is fixed here and parsed from text; for example "40" gives a 40000 ms
        // timer.
        String exercise_duration = "40";
        duration = Integer.parseInt(exercise_duration);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        continuar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Ignores clicks while the exercise is running, so a second timer cannot be
                // started on top of the first one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                // continue de countdown from the last point
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value stored by onTick rather than the full duration. Each
                // click starts a new timer, so any earlier timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, after a pause at 23400 ms the new timer runs 23400 ms, and the
                // display continues from 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pausing works by cancelling from
                        // inside its own tick the next time it fires, up to 100 ms after the flag
                        // is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText("" + millisUntilFinished / 1000);
                            // Gives the percentage of the full duration still left: with duration
                            // 40 and 20000 ms left, 20000 / 400 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // A timer whose pause was never seen on a tick can still reach zero; this
                        // guard keeps that late finish from navigating.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Audio
                if (sharedPref.getBoolean("voz", true))
                {
                    String voz = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate but before any click can happen, so
                    // it is set by the time this runs.
                    ttsManager.initQueue(voz);
                }
            }
        });

        buttonStop2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only the animation stops here. The countdown stops on its next tick when it
                // reads isPaused, and the last remaining value stays in timeRemaining for resume.
                gifImageView.stopAnimation();
                // Audio
                if (sharedPref.getBoolean("voz", true))
                {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        // Botones anterior, siguiente y cerrar
        ImageView left = (ImageView)   findViewById(R.id.left);
        ImageView right = (ImageView)   findViewById(R.id.right);

        // Izquierda
        left.setOnClickListener(new ImageView.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both flags are set before leaving so the timer of this finishing activity
                // neither ticks the views nor fires onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                // Audio
                if (sharedPref.getBoolean("voz", true))
                {
                    String voz = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioName;
                    // Announces the pause cue followed by this exercise's own name, the text being
                    // the two strings joined with no separator.
                    ttsManager.initQueue(voz + voz2);
                }

                // Pause_2 is reached going back; the right button and a normal finish both go to
                // Pause_3.
                Intent i2 = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i2);
                // Zero animations make the switch to the pause screen instant; finish() removes
                // this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Derecha
        right.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Audio
                if (sharedPref.getBoolean("voz", true))
                {
                    String voz = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioNext;
                    // Announces the next exercise's name, the same message onCountdownFinish
                    // speaks.
                    ttsManager.initQueue(voz + voz2);
                }

                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Cerrar
        ImageView buttonClose;
        buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the exit confirmation and pauses; the timer stays resumable if the user
                // picks Continuar.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Compartir
        ImageView buttonShare;
// Adding on click listener for "Share" Button
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise, so the user must press continue after returning
                // from the chooser.
                isPaused = true;

                // Intent Share
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills as progress drops
        // from 100 toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);



        // Start TTS

        ttsManager = new TTSManager();
        // Initialised before the first timer starts and before any voice cue can be queued by a
        // click.
        ttsManager.init(MainActivity2.this);

        // start the countdown timer with the specified duration
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on ticks that are not cancelled, so after a pause it holds the
                    // last time that was displayed.
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();

            }
        }.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs each time the activity becomes visible again, restarting the GIF whatever the value
        // of isPaused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        gifImageView.stopAnimation();

    }

    // Metodo al cerrar la activity y confirmar en custom alertdialog
    private class DialogCerrarRutina
    {
        /**
         * Builds and shows the dialog right away; each button only dismisses it, except Salir,
         * which also leaves the routine.
         */
        private DialogCerrarRutina(Context c)
        {

            // Creación de alerta customizable
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            // Botones
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Listener Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            // Listener Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the run as cancelled before leaving so the timer cannot navigate to
                    // the next pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity, then the Clase6Nivel3Entreno11 screen is started
                    // fresh.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(i);

                }
            });
            // Listener Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses the dialog. The timer stopped at its next tick because the
                    // opener set isPaused, so the user resumes with the continue button.
                    dialog.dismiss();
                }
            });


            //show dialog
            dialog.show();
        }

    }

    // return On back pressed
    @Override
    public void onBackPressed()
    {
        // Does not call super, so back never leaves the screen directly; it asks for confirmation
        // and pauses, like the close button.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from a timer's onFinish when neither flag is set, meaning the full exercise time
     * ran without a pause or an early exit.
     */
    private void onCountdownFinish() {

        // reset the progress bar
        progressBar.setProgress(0);

        // Play the sound
        if(sharedPref.getBoolean("pito", true))
        {
            // The whistle plays only when the "pito" preference is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String voz = getResources().getString(R.string.pausa);
            String voz2 = ejercicioNext;
            ttsManager.initQueue(voz + voz2);
        }

        // Moves on to Pause_3, the same target as the right button.
        Intent i = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner()
    {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard against the lifecycle calls reaching these lines when the banner
        // was not found in the layout.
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
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
