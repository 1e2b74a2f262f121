/*
 * Drives one timed exercise screen in the workout sequence: the exercise GIF plays from assets
 * while a 40-second countdown updates a seconds label and a reversed progress bar, and spoken cues
 * go through TTSManager when the "voz" preference is enabled. The countDownTimer field holds the
 * live timer; pause, info, share, close and back halt it by setting isPaused, and Continue
 * replaces it with a new timer built from timeRemaining. isCanceled marks that the screen is being
 * left, so no running timer can advance it a second time. Only an unpaused end calls
 * onCountdownFinish, which moves on to Pause_9; the left control returns to Pause_8, and the exit
 * dialog clears the task back to Clase6Nivel1Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity
{
    /**
     * Shows the exercise GIF; its animation is started and stopped by the lifecycle callbacks and
     * by the controls that pause or resume.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; 40 gives a 40000 ms first timer and a progress divisor of 400.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Halts the countdown: set by pause, info, close, share, back, left and next, and cleared only
     * by Continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left; set by left, next and the exit button, and cleared by
     * Continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, stored so Continue can resume from there; stays
     * 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise data filled in onCreate; the name and next values are also spoken in the voice
     * cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    //ADMOB BOTTOM BANNER
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Bloqueo la pantalla en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //BOTON INFO
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown; nothing here resumes it, and only Continue clears
        // isPaused.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno5(MainActivity8.this);
            }
        });

        //ejercicios para rellenar los datos
        ejercicioName= getResources().getString(R.string.trx_06);
        ejercicioDesc= getResources().getString(R.string.trx_06);
        // Asset file name read below and also sent to the detail screen as the "gif" extra.
        ejercicioGif = "trx_06.gif";
        // Video identifier passed as the "video" extra to DetailActivityClases.
        ejercicioVideo= "k7OD8v9VTC8";
        ejercicioNext= getResources().getString(R.string.trx_07);;

        //setteo imagenes de fondo
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //seteo el titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //cargo gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Carga Gif
        InputStream gifInputStream = null;
        // Reads the whole asset into memory via IOUtils before handing the bytes to the view; an
        // IOException is swallowed, leaving the GIF blank while the countdown still runs.
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // VARIABLES
        String titulo1 = ejercicioName;
        // Captured by the detail-screen listener below as intent extras.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String archivo = ejercicioVideo;

        //cargo imagenes ejercicios
        ImageView i1 = (ImageView) findViewById(R.id.ejer8);
        i1.setImageResource(R.drawable.ic_tool_8);

        //info ejercicios
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused=true;
                // The detail screen gets title, desc, gif and video extras; when this activity is
                // visible again, onStart restarts the GIF while the countdown stays paused.
                Intent infoEjer = new Intent(MainActivity8.this, DetailActivityClases.class);
                infoEjer.putExtra("titulo", titulo1);
                infoEjer.putExtra("desc", desc);
                infoEjer.putExtra("gif", gif);
                infoEjer.putExtra("video", archivo);
                startActivity(infoEjer);

            }
        });

        //cargo preferencias voz, pito, music
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion fija del ejercicio en segundos
        duration = Integer.parseInt( "40"
        );

        //CARGO ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        //continuar el entrenamiento
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isPaused) return;
                //creo el cancel timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;

                // The replacement timer starts from timeRemaining: a pause when the last tick
                // stored 18350 ms resumes an 18350 ms countdown, and the label shows 18 until the
                // value falls below 18000.
                if (countDownTimer != null) {
                    // Cancels a paused timer that has not yet ticked and cancelled itself, so the
                    // old timer cannot still reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the UI with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is remaining time over duration*10: 18350 / 400 gives 45.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //actualizo el millisInFuture
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Ends after a pause or exit are ignored; only an unpaused end leaves the
                        // screen.
                        if (isPaused || isCanceled) return;
                        // Perform the action when the countdown finishes

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so the resume cue is spoken unless it was
                // stored as false.
                if (sharedPref.getBoolean("voz", true))
                {
                    // Diga
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                // timeRemaining keeps the value shown before the pause and is what Continue
                // resumes from.
                isPaused=true;

            }
        });

        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting both flags stops whichever timer is running on its next tick, so it
                // cannot fire onCountdownFinish after this screen has been left for Pause_8.
                isPaused=true;
                isCanceled = true;
                //Creo la voz
                if (sharedPref.getBoolean("voz", true))
                {
                    // Cue is the pause string followed by this exercise's own name.
                    String voz = getResources().getString(R.string.pausa);
                    String c = ejercicioName;
                    ttsManager.initQueue(voz + c);
                }

                // Going back opens the pause screen tied to this exercise, while both next and the
                // finished countdown open Pause_9.
                Intent prev = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(prev);
                // Zero enter and exit animations replace the screen with no visible transition.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set before leaving so the running timer cannot also fire
                // onCountdownFinish and open Pause_9 a second time.
                isPaused=true;
                isCanceled = true;
                //Creo la voz
                if (sharedPref.getBoolean("voz", true))
                {
                    String voz = getResources().getString(R.string.pausa);
                    // Unlike the left control, the cue here names the following exercise.
                    String c = ejercicioNext;
                    ttsManager.initQueue(voz + c);
                }

                Intent next = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //cerrar entrenamiento
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses in the same click; the dialog's close and
                // continue buttons only dismiss it, so the countdown stays halted until Continue.
                new MainActivity8.DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //compartir la app
        ImageView compartir=(ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown and opens a chooser for a plain-text ACTION_SEND
                // carrying the app's store link.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="+"com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The progress value falls toward 0 as time runs out; rotating the bar 180 degrees
        // reverses the side it drains toward.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up after the listeners, which only reach it on clicks dispatched once onCreate has
        // returned.
        ttsManager.init(this);
        // Asign the totalProgress the transition time
        long totalProgress = duration* 1000L;




        //Creo el cancel timer
        countDownTimer = new CountDownTimer(totalProgress, 100)
        {
            // Same logic as the Continue timer, but starting from the full 40000 ms.
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Pausing never stops this timer directly; the flag is checked on the next tick and
                // at the start of onFinish, so the countdown keeps running for up to 100 ms after a
                // pause and the last stored timeRemaining can be one tick stale.
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                {
                    // Update the UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // At 30000 ms left, the label reads 30 and progress is 30000 / 400 = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //actualizo el millisInFuture
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Perform the action when the countdown finishes

                onCountdownFinish();
            }
        };

        // Started last, once views, TTS and listeners are ready, since its ticks touch textView
        // and progressBar.
        countDownTimer.start();
    }


    //inicio gif al iniciar activity
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even when the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    //pausar gif al salir de activity
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the activity is no longer visible; the timer is not touched here.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        //Crear un Dialogo
        new MainActivity8.DialogCerrarRutina(this);
        // Back does not finish the activity; it pauses and asks for confirmation through the exit
        // dialog.
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * Called when a countdown ends without being stopped; it advances to Pause_9 and closes this
     * screen.
     */
    private void onCountdownFinish()
    {
        progressBar.setProgress(0);
        // "pito" and "voz" both default to true when the preference was never stored.
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String voz = getResources().getString(R.string.pausa);
            String c = ejercicioNext;
            ttsManager.initQueue(voz + c);
        }
        //Paso al siguiente ejercicio
        Intent ejer_b = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(ejer_b);
        overridePendingTransition(0,0);
        finish();
    }
    // ADMOB BOTTOM BANNER
    private void setUpBottomBanner() {
        // Builds a request with the test device registered and loads it; both listener callbacks
        // are empty, so ad events have no effect here.
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner pauses and resumes with the activity; the null checks skip it if no banner
        // view was found.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any remaining ticks from touching views or opening Pause_9 after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creates, wires and shows the exit-confirmation dialog inside its constructor; no reference
     * is kept.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context context) {

            //Crear un Dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the close and continue buttons do,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Construir desde xml
            ImageView BtnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button BtnSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button BtnContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);


            //Eventos
            BtnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            BtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer on its next tick so it cannot start Pause_9 while the app
                    // is going back to the workout overview.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those beneath it in the task with the same
                    // affinity, then opens Clase6Nivel1Entreno5.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));

                }

            });
            BtnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses; isPaused stays true until Continue is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
