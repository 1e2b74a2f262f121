/*
 * Runs one timed step of a suspension workout: it shows the exercise title and looping GIF and
 * counts down 45 seconds with a progress bar and a seconds label, then plays a whistle, speaks the
 * next exercise and opens the following pause screen. Two flags, isPaused and isCanceled, are
 * shared by every button handler and both timer callbacks. Handlers only set these flags, and a
 * running timer checks them on each tick and stops itself. The continue button rebuilds a timer
 * from timeRemaining, the last value a tick stored. Skip buttons, the exit dialog and the natural
 * finish all end the activity by setting isCanceled.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity
{
    /**
     * Passed to addTestDevice in setUpBottomBanner so requests from the matching device get test
     * ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * Ejercicios y GIF
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private GifImageView gifImageView;

    //TEXT TO SPEECH
    private TTSManager ttsManager = null;

    //TIEMPO
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the first timer's total (duration * 1000 ms) and the
     * divisor that turns remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private TextView textView;
    /**
     * True whenever the exercise is halted by pause, info, share, the exit dialog or a skip. The
     * continue button only acts while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the skip buttons and the exit dialog's leave button, so a tick or finish
     * callback that arrives afterwards neither updates views nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, written on every active tick. It stays 0 until the first tick,
     * and the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;

    //TTS
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfoclases = findViewById(R.id.buttonInfoClases);
        buttoninfoclases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Showing the info dialog also halts the countdown through the flag. It resumes
                // only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno5(MainActivity8.this);
            }
        });

        this.ejercicioName = getResources().getString(R.string.z37);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z37);
        this.ejercicioGif = "z37.gif";
        this.ejercicioVideo = "rOmAC7jScvU";
        this.ejercicioNext = getResources().getString(R.string.z32);

        ImageView Ifotoclase = findViewById(R.id.image);
        Ifotoclase.setImageResource(R.drawable.clases_05);

        TextView Tnombreclase = findViewById(R.id.titulo);
        Tnombreclase.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // The GIF is read whole from the app's assets into a byte array for the view. On an
            // IOException the view stays empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }
        catch (IOException ignored)
        { }

        // Captured as final locals so the info listener below can pass them as extras to the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView Ifotoejercicio = findViewById(R.id.ejer8);
        Ifotoejercicio.setImageResource(R.drawable.ic_tool_8);

        //INFO
        LinearLayout Linfo = findViewById(R.id.info);
        Linfo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video id under
                // these four keys.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * TIEMPO
         */
        duration = Integer.parseInt("45");

        //Banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line before, since the request is loaded into it
        // directly.
        setUpBottomBanner();

        //Botón continuar
        ImageView Bcontinuar = findViewById(R.id.continuar);
        Bcontinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resuming while not paused would start a second timer alongside the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer may not have ticked since pause was pressed, so it is cancelled
                // explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {

                    public void onTick(long millisUntilFinished)
                    {
                        // Cancelling happens lazily on the next tick, because the pause, skip and
                        // close handlers only set flags.
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: with duration 45 the divisor is
                            // 450, so 45000 ms gives 100 and 9000 ms gives 20.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish()
                    {
                        // A finish that arrives after pause, skip or exit is ignored, so only an
                        // uninterrupted countdown opens the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true when unset, so spoken cues are on unless
                // the user turned them off.
                if (sharedPref.getBoolean("voz", true))
                {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        //Botón pausa
        ImageView Bpausa = findViewById(R.id.pausa);
        Bpausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The timer is not cancelled here. Setting isPaused below makes the running timer
                // cancel itself on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
            }

                isPaused = true;
            }
        });

        //Botón izquierda
        ImageView Bleft = findViewById(R.id.left);
        Bleft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set so the running timer stops without calling onCountdownFinish
                // while this activity is being replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // Announces the pause followed by the current exercise name, since the left
                    // button leads to Pause_8 rather than to the next exercise's pause.
                    ttsManager.initQueue(pausa + siguiente);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so returning from the pause
                // screen does not come back here.
                finish();
            }
        });

        //Botón derecho
        ImageView Bright = findViewById(R.id.right);
        Bright.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // Same announcement as a natural finish: pause text followed by the next
                    // exercise's name, before opening Pause_9.
                    ttsManager.initQueue(pausa + siguiente);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón Salir
        ImageView Bsalir = findViewById(R.id.buttonClose);
        Bsalir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Constructing the dialog object is what shows it. The reference itself is never
                // used.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);

                gifImageView.stopAnimation();
                // Closing the dialog with its continue or close button leaves isPaused true, so
                // the timer stays stopped until the on-screen continue button is pressed.
                isPaused = true;
            }
        });

        //Botón Compartir
        ImageView Bcompartir = findViewById(R.id.buttonShare);
        Bcompartir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the app's store listing, offered through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the fill drains from the opposite end as
        // progress drops from 100 to 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);



        // Created after the listeners are attached. Those listeners can only run once onCreate has
        // returned, by which point the TTS manager exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over 45000 ms. Each tick updates the seconds label (for example 44999
        // ms shows 44) and the progress value (44999 / 450 = 99).
        countDownTimer = new CountDownTimer(duration * 1000, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish()
            {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Ties the GIF to visibility and restarts it even if the exercise is paused. The countdown
        // is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back shows the same exit dialog as the close button and halts the countdown, instead of
        // leaving the activity directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // Clears the bar, because the last tick can leave a small nonzero value before onFinish
        // runs.
        progressBar.setProgress(0);

        // The whistle is controlled by the "pito" preference, which also defaults to true.
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }

        // A natural finish always moves on to Pause_9, just like the right skip button.
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A private inner class whose constructor builds, wires and shows the dialog. It reads the
     * outer activity's isCanceled and can call its finishAffinity and startActivity.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back simply dismisses it, with
            // the same effect as its close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Bsalir = dialog.findViewById(R.id.buttonSalir);
            Button Bcontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            Bsalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Set before leaving so a pending tick or finish callback cannot open a pause
                    // screen after the workout is abandoned.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it with the same task affinity. The
                    // plan screen is then started fresh from the application context.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
                }
            });

            Bcontinuar.setOnClickListener(new View.OnClickListener()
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

    /*********************
     * Creación del banner
     ********************/

    private void setUpBottomBanner()
    {
        // Pidiendo el banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is sent before the listener is attached. Both listener callbacks are empty,
        // so the order has no effect here.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                /*
                 * Código ejecutado cuando un anuncio es cargado
                 */


            }

            @Override
            public void onAdClosed()
            {
                /*
                 * Código ejecutado cuando el usuario cierra el anuncio.
                 */
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        /**
         * Código que logra que el banner de anuncio se reanude.
         */
        if (mBottomBanner != null)
        {
            // The AdView is paused and resumed together with the activity so the banner stops
            // refreshing while the activity is in the background.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        /**
         * Código para lograr que el banner se detenga cuando
         * la app pasa a 2do plano
         */
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops the timer from ticking against views and starting Pause_9 after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        /** Código para lograr que el banner se destruya */
        if (mBottomBanner != null)
        {
            // Destroying the AdView releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }

}
