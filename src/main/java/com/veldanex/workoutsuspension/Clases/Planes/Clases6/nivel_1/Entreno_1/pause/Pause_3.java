/*
 * Runs a 45-second "get ready" countdown before the next exercise in this workout, showing that
 * exercise's animated GIF, title and a banner ad, and on completion moving to MainActivity3. The
 * countdown is a chain of CountDownTimer instances that share the isPaused, isCanceled and
 * timeRemaining fields with every button handler. Pausing only raises a flag, the running timer
 * cancels itself on its next tick, and Continue starts a fresh timer from the saved remaining
 * time. The previous and next arrows and the close dialog leave the screen directly, setting
 * isCanceled so that a timer still alive cannot also navigate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * isPaused stops the countdown and arms the Continue button; isCanceled marks that the screen
     * is being left, so any pending onFinish does nothing.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds whichever timer is current, so Continue and onDestroy can cancel it before it is
     * replaced or the screen goes away.
     */
    private CountDownTimer countDownTimer;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused, which Continue uses as the length
     * of the replacement timer; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0L;

    /**
     * ejercicio0Name is what is announced when going back, while ejercicioName is both the title
     * here and what is announced when moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    public static final String DEVICE_ID ="TEST_DEVICE_ID_PLACEHOLDER";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Ventanta Dialogo
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown, and it stays paused after the dialog
        // closes until Continue is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick ( View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno1(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        final TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the GIF asset can't be read, the exception is swallowed and the view is left without
        // an animation while the rest of the screen still sets up.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        {

        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below pass these values to the detail
        // screen.
        final String d_titulo = ejercicioName;
        final String d_desc = ejercicioDesc;
        final String d_gif = ejercicioGif;
        final String d_video = ejercicioVideo;

        final LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the exercise detail screen with title, description, GIF name and video id as
        // extras, pausing the countdown first so it doesn't run out in the background.
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent ii = new Intent(Pause_3.this, DetailActivityClases.class);
                ii.putExtra("titulo", d_titulo);
                ii.putExtra("desc", d_desc);
                ii.putExtra("gif", d_gif);
                ii.putExtra("video", d_video);

                startActivity(ii);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) flags read from these preferences both default to
        // true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length in seconds; it becomes 45 000 ms below and is also the divisor for
        // the progress value.
        String y = "45";
        duration = Integer.parseInt(y);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created once here and used by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // Total time in milliseconds
        long totalTimeMillis = duration*1000;
        // Time interval in milliseconds
        long intervalMillis = 100;
        // Initialize a CountDownTimer
        countDownTimer = new CountDownTimer(totalTimeMillis, intervalMillis)
        {
            // Callback function, fired on regular interval
            public void onTick(long millisUntilFinished)
            {
                // Pausing doesn't stop the timer directly: the first tick after a flag is set
                // lands in the else branch and cancels it, so the countdown halts within one 100
                // ms interval.
                if(!isPaused && !isCanceled)
                {
                    long second = millisUntilFinished/1000;
                    String sec = String.valueOf(second);
                    textView.setText(sec);

                    // Calculate progress percentage
                    int progress = (int) (millisUntilFinished/(duration*10));
                    // The value is a percentage of the full duration: with duration 45, 45 000 ms
                    // gives 45000/450 = 100 and 22 500 ms gives 50.
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the last tick before the
                    // pause and Continue resumes from there.
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }
            // Callback function, fired
            // when the time is up
            public void onFinish()
            {
                // A timer that ran out just as the screen was paused or left must not play sounds
                // or navigate.
                if (isPaused || isCanceled) return;
                // Whistle then spoken exercise name, each only if enabled in preferences.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String whatToSpeak = ejercicioName;
                    ttsManager.initQueue(whatToSpeak);
                }
                progressBar.setProgress(0);

                Intent ii = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(ii);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from MainActivity3 doesn't return into the countdown flow.
                finishAffinity();
            }
        }.start();

        //CANCELAR RUTINA
        ImageView cancel = (ImageView) findViewById(R.id.buttonClose);
        // The close dialog opens first and the countdown is paused right after; dismissing the
        // dialog without leaving keeps it paused until Continue.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick ( View v)
            {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick ( View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown by building a new timer over timeRemaining with the same tick and
        // finish logic as the original.
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick ( View v)
            {
                // Only acts when paused; together with the cancel below this keeps a single active
                // timer.
                if (!isPaused) return;
                //Aviso de voz al continuar
                if (sharedPref.getBoolean("voz", true))
                {
                    String whatToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(whatToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old instance ensures no earlier timer can tick or reach onFinish
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        // Same self-cancelling check as the first timer, so a later pause can stop
                        // this one too.
                        if(!isPaused && !isCanceled)
                        {
                            long second = millisUntilFinished/1000;
                            String sec = String.valueOf(second);
                            textView.setText(sec);

                            // Calculate progress percentage
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }
                    // Callback function, fired
                    // when the time is up
                    public void onFinish()
                    {
                        // Same guard and end-of-countdown sequence as the original timer's
                        // onFinish, so finishing after a resume behaves the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String whatToSpeak = ejercicioName;
                            ttsManager.initQueue(whatToSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent ii = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Pausing stops the GIF and raises the flag; the timer then stops itself on its next tick,
        // and the spoken cue plays only when voice is enabled.
        pausar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick ( View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                String whatToSpeak = getResources().getString(R.string.sn_pause);

                if (sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(whatToSpeak);
                }
            }
        });

        //ANTERIOR EJERCICIO
        ImageView ejercicioAnterior = (ImageView) findViewById(R.id.left);
        // Setting both flags first means a timer that finishes during the switch neither plays the
        // whistle nor opens MainActivity3 as well.
        ejercicioAnterior.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick ( View v)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String whatToSpeak = ejercicio0Name;
                    ttsManager.initQueue(whatToSpeak);
                }

                // Goes back to the previous workout screen and, unlike onFinish, closes only this
                // activity.
                Intent ii = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(ii);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE EJERCICIO
        ImageView Siguiente = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and jumps straight to MainActivity3, announcing the
        // upcoming exercise if voice is on.
        Siguiente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick ( View v)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String whatToSpeak = ejercicioName;
                    ttsManager.initQueue(whatToSpeak);
                }

                Intent ii = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(ii);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Restarts the GIF each time the screen becomes visible again, independently of the paused
     * state.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back doesn't leave immediately; it opens the close dialog and pauses the countdown like the
     * close button.
     */
    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets up the ad view
     */
    private void setUpBottomBanner()
    {
        // Builds a banner request with DEVICE_ID registered as a test device and loads it into the
        // bottom banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {

            }
            @Override
            public void onAdClosed()
            {
            }
        });
    }

    /**
     * The banner is resumed and paused along with the activity lifecycle; the null checks cover a
     * view that was never found.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancelling the timer here stops its callbacks from touching views or starting MainActivity3
     * once this activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    
    
    /*******************************Cerrar Rutina*******************************/
    private class DialogCerrarRutina
    {
        /**
         * Builds and shows a confirmation dialog as soon as it is constructed, so callers only
         * need to create an instance.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap also dismisses it, which like the close and
            // continue buttons leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // buttonSalir leaves the workout and buttonContinuar only closes the dialog; resuming
            // still requires the screen's own Continue button.
            Button dialogButton4 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButton5 = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialogButton4.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Marks the screen as left before finishing, so a timer still alive cannot run
                    // onFinish and open MainActivity3 after the exit.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });
            // Dismissal only; isPaused remains true, so the countdown stays stopped until Continue
            // is tapped.
            dialogButton5.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
