/*
 * Both countdowns built in onCreate share the same fields. They check isPaused and isCanceled on
 * every tick and in onFinish, and they write the latest tick to timeRemaining so the play button
 * can rebuild a timer that resumes from it. Every control that interrupts the exercise sets
 * isPaused. Only leaving the screen, through the arrows or the exit button, also sets isCanceled,
 * and only play clears them. The close button and the back key show an inner dialog that can end
 * the whole workout. The bottom ad banner is loaded once and then resumed, paused and destroyed
 * along with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Runs one timed exercise of this workout: it shows the exercise GIF, counts down with a timer and
 * a reversed progress bar, and then moves on to Pause_8. Pause_7 and Pause_8 are the pause screens
 * on either side of this exercise.
 */
public class MainActivity7 extends AppCompatActivity
{
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Handed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Length in seconds. It also divides the progress value as duration * 10, so zero would fail
     * there.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by both timers on each tick. Once true, the running timer cancels itself instead of
     * updating the views.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left. A timer that reaches onFinish afterwards returns
     * without opening Pause_8.
     */
    private boolean isCanceled = false;
    /**
     * Holds the latest tick in milliseconds and is the start value for the timer that play
     * creates. It is 0 before any tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_boton = (ImageView)findViewById(R.id.buttonInfoClases);
        info_boton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Setting isPaused before the dialog opens stops the countdown at its next tick.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(MainActivity7.this);
            }
        });

        ////////////// GIF - TITULO - INFO - IMAGEN EJERCICIO //////////////

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // Asset name. It is loaded into the GIF view and also passed to the detail screen as the
        // gif extra.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        final ImageView image_ejer = (ImageView)findViewById(R.id.image);
        image_ejer.setImageResource(R.drawable.clases_06);
        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ///////////gifEjer///////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // IOUtils.toByteArray reads the stream to the end because GifImageView needs all bytes
            // up front. On an IOException the view gets no bytes and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }
        // Final copies that the info listener below captures.
        final String titleText = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        final ImageView img_ejer_suspension = (ImageView) findViewById
                (R.id.ejer7);
        img_ejer_suspension.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the titulo, desc, gif and video extras. The exercise is
                // paused first, so it does not count down while the detail screen is on top.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //////////FUNCION VOZ/////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /////////////// LOGICA DEL PROGRESSBAR+TIMER ///////////////

        duration = Integer.parseInt("35");

        ////////////// Anuncio //////////////

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /////////////// BOTON CONTINUAR ///////////////

        ImageView bt_continuar = (ImageView)findViewById(R.id.continuar);
        bt_continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored unless paused, which keeps two timers from running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Stops the previous timer outright in case it has not yet noticed the pause flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last tick. For example, a pause at 12400 ms left restarts a
                // 12400 ms countdown, which reads "12" and shows a progress of 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled) {
                            cancel();
                            // Returning after cancel keeps the views from being updated by a tick
                            // that arrives after the pause.
                            return;
                        }

                        String strLong = String.valueOf(millisUntilFinished/1000);
                        textView.setText(strLong);
                        // Maps the remaining time onto 0..100. With divisor 350, 10500 ms gives 30
                        // and 350 ms gives 1.
                        int progress = (int) (millisUntilFinished /(duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // Speech is on unless the "voz" preference was set to false.
                if (sharedPref.getBoolean("voz",true))
                {
                    String strVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strVoz);
                }
            }
        });

        ///////////////PAUSAR EL EJERCICIO///////
        ImageView bt_pausar = (ImageView)findViewById(R.id.pausa);
        bt_pausar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the animation and the flag change here. The timer notices the flag on its
                // next tick, and timeRemaining keeps the value from that last update.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true))
                {
                    String strVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strVoz);
                }
                isPaused = true;
            }
        });

        /////////ESTABLECER EN PAUSA EN EL ULTIMO TIEMPO/////

        ImageView pausa_left = (ImageView) findViewById(R.id.left);
        pausa_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set so no later timer callback runs onCountdownFinish while this
                // screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true))
                {
                    String strVoz = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(strVoz + ejercicioName);
                }
                // The left arrow goes to the pause before this exercise, Pause_7. The right arrow
                // and the natural end of the countdown both go to Pause_8.
                Intent pauseIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(pauseIntent);
                // No transition animation. finish() removes this exercise, so the pause screen
                // replaces it rather than stacking on it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView pausa_right = (ImageView) findViewById(R.id.right);
        pausa_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true))
                {
                    String strVoz = getResources().getString(R.string.pausa);
                    // Announces the next exercise, matching what the end of the countdown says.
                    ttsManager.initQueue(strVoz + ejercicioNext);
                }
                Intent pauseIntent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the exit dialog and pauses. Dismissing the dialog does not resume, so the
                // user has to press play.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share_app_clases = (ImageView) findViewById(R.id.buttonShare);
        share_app_clases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Pauses before handing a plain-text message to the system share chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /////////////// LOGICA DE BARRA Y TIMER ///////////////

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking value empties the bar from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created here, before any click can use it, since clicks cannot be handled while onCreate
        // runs.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown, 35 * 1000 = 35000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                String strLong = String.valueOf(millisUntilFinished/1000);
                textView.setText(strLong);
                int progress = (int) (millisUntilFinished / (duration*10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            public void onFinish()
            {
                // A finish after a pause or a cancel must not move on to Pause_8.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The animation restarts on every return to the foreground, whether or not the exercise is
        // paused.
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
            // Back is handled as a request to quit, so the exercise pauses and the exit dialog
            // appears.
            new DialogCerrarRutina(MainActivity7.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }


    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog, which leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bt_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            bt_cerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            Button bt_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            bt_salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // isCanceled is set before leaving so no timer can open Pause_8.
                    // finishAffinity then closes this activity together with the ones beneath it
                    // that share its affinity, and Clase6Nivel2Entreno19 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                }
            });

            Button bt_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            bt_continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only closes the dialog. The countdown stays paused until play is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * This is shared by both timers when the countdown reaches zero. It clears the bar, whistles
     * if "pito" is on, and announces the next exercise if "voz" is on. Then it replaces this
     * screen with Pause_8.
     */
    private void onCountdownFinish() {

        // The last tick can leave the bar above zero, for example 1 when it fired with 400 ms
        // left, so it is cleared here.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true))
        {
            String strVoz = getResources().getString(R.string.pausa);
            ttsManager.initQueue(strVoz + ejercicioNext);
        }
        // finish() after the start removes this exercise from the back stack, so Back from Pause_8
        // does not come back here.
        final Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    ///////////FUNCIÓN ANUNCIO///////////
    private void setUpBottomBanner()
    {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // One request is loaded here. The listener's callbacks are empty, so nothing else on the
        // screen reacts to ad events.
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

    @Override
    public void onResume()
    {
        super.onResume();
        // The null check guards the case where the banner view was not found.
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

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the current timer so no tick or finish reaches the views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

}
