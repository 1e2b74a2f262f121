/*
 * Counts down a 50-second rest before the coming exercise, showing its title, GIF and detail link,
 * and opens MainActivity6 when the count reaches zero. All controls are wired in onCreate. Pausing
 * actions only raise isPaused, which mCountDown reads on each 100 ms tick to cancel itself, after
 * earlier ticks have kept the remaining milliseconds in timeRemaining. Continue replaces
 * mCountDown with a timer built from timeRemaining. Left, right and the close dialog's exit set
 * isCanceled so no timer can finish after the screen is left, and left returns to MainActivity5
 * with the earlier exercise's name spoken.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between exercise 4 and exercise 5 of this workout: a countdown that leads into
 * MainActivity6, with pause, resume, skip forward/back, info and close controls.
 */
public class Pause_6 extends AppCompatActivity
{

    /**
     * Loaded from assets in onCreate. It is started and stopped by onStart, onStop, continue and
     * every pausing action.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Initialised before the first timer so that onFinish and the buttons can queue speech when
     * "voz" is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds. It also scales the progress bar, because every tick divides by
     * duration * 10.
     */
    private int duration;

    private AdView mBottomBanner;
    /**
     * Raised by left, right and the dialog's exit so a timer that is still counting cancels itself
     * instead of opening MainActivity6. Continue clears it.
     */
    private boolean isCanceled = false;

    //iniciar valores
    String ejercicioName;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Registered as a test device on the banner's AdRequest in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; //test

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken only when the left button returns to MainActivity5. Every forward path announces
     * ejercicioName instead.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fixing the orientation means a rotation does not recreate the activity and restart
        // mCountDown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info de la clase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Halts the GIF and, within one tick, the countdown. Closing the info dialog
                // resumes neither; only continue does.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno9 dialogInfo = new DialogInfoClases6Nivel3Entreno9(Pause_6.this);

            }
        });

        //anterior ejercicio
        ejercicio0Name = getResources().getString(R.string.z38);

        //siguiente ejercicio
        ejercicioName = getString(R.string.z73);
        // These values, together with the GIF asset name and video id below, are passed as extras
        // by the info panel.
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        //ocultar imagenes que no se usan
        ejer11 = findViewById(R.id.ejer11);
        // ejer11 to ejer15 are slots this workout does not use. GONE removes them from the layout
        // rather than leaving empty space.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Load GIF from assets folder
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read into a byte array for the view. An IOException is caught, leaving the
        // view without a GIF while the countdown still runs.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        {

        }

        //Image ejercicio actual
        ImageView img6 = (ImageView) findViewById(R.id.ejer6);
        img6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the icon's pixels to colorRojo while keeping its outline.
        img6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Image detail
        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06); //color tarjeta

        // on Click Info Desc
        final String title = ejercicioName;
        // The info listener captures these finals, so the extras it sends match the fields' values
        // at this point.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the user returns, onStart restarts the GIF but isPaused stays true, so the
                // count waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the assignment of mBottomBanner, which setUpBottomBanner uses straight away.
        setUpBottomBanner();

        //Empezar ejercicio
        TextView text1 = (TextView) findViewById(R.id.textPausa);
        text1.setText(R.string.preparate);

        //---------------------
        //Acceder y coger las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, which the timer below turns into milliseconds.
        duration = Integer.parseInt("50");

        //---------------------
        //Cojo las progressBar con su id
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180); //girar la progress bar a 180°

        //introduce el tiempo al textView
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish queues the coming exercise's name
        // through it.
        ttsManager.init(this);

        // 50 * 1000 = 50,000 ms, computed in int and widened to long on assignment.
        final long milis = duration * 1000;
        // Ticks every 100 ms. Its reference is kept in mCountDown so that continue and onDestroy
        // can cancel it.
        mCountDown = new CountDownTimer(milis, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Pausing never stops the timer directly; the flag is checked here and at the start
                // of onFinish, so the timer cancels itself on its next tick, up to 100 ms after a
                // pause or cancel.
                if (isPaused || isCanceled)
                {
                    this.cancel();
                }
                else
                {
                    // Integer division drops the fraction, so 9,999 ms shows 9 and 999 ms shows 0.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // With duration 50 the divisor is 500, so 50,000 ms gives 100, 12,600 ms gives
                    // 25 and anything under 500 ms gives 0.
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    // Only unpaused ticks store this value, so continue resumes from the last
                    // value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish()
            {
                // A pause or exit may come after the last tick, so the flags are checked again
                // before whistling, speaking or navigating.
                if (isPaused || isCanceled) return;
                //Empezar Main En voz
                if (sharedPref.getBoolean("pito", true))
                {
                    // Both sounds default to on when "pito" or "voz" has never been saved.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities beneath this one in the task that
                // share its affinity. Left and right call only finish.
                finishAffinity();
            }
        }.start();

        //---------------------
        //cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog opens and the countdown is halted. Dismissing it without exiting
                // leaves the count waiting for continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //---------------------
        //compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // The count stays halted while the chooser and the receiving app are open, and
                // after returning.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //---------------------
        //---------------------
        //Continuar
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns when the timer is already running, so extra taps do not start parallel
                // timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The value from the last unpaused tick. It is 0 if no tick has stored one yet.
                long milis = timeRemaining;

                // A pause followed by continue within 100 ms leaves the old timer untouched,
                // because its next tick would see isPaused false again. Cancelling it here keeps
                // two timers from both reaching onFinish.
                if (mCountDown != null) {
                    mCountDown.cancel();
                }
                // For example, a pause at 18,300 ms resumes with an 18,300 ms timer, and the bar
                // continues from 18,300 / 500 = 36.
                mCountDown = new CountDownTimer(milis, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled)
                        {
                            this.cancel();
                        }
                        else
                        {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;
                        // Same ending as the first timer: the whistle, then the coming exercise's
                        // name, then MainActivity6 with no transition animation.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //---------------------
        //---------------------
        //Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Only the flag changes. The current timer cancels itself on its next tick, and
                // timeRemaining keeps the value continue needs.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //---------------------
        //---------------------
        //OnClick left
        ImageView onClickLeft = (ImageView) findViewById(R.id.left);
        onClickLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // instead of reaching onFinish and opening MainActivity6 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //EN ATRAS
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------------
        //---------------------
        //OnClick right
        ImageView onClickRight = (ImageView) findViewById(R.id.right);
        onClickRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same flags as left, so the running timer cannot fire onFinish and open
                // MainActivity6 a second time after this jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //EN ADELANTE
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---------------------
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, but does not restart the
        // countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only the animation stops. If isPaused is not set, mCountDown keeps ticking while the
        // screen is hidden and can still reach onFinish.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back cannot leave the routine without going through the dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * isPaused starts false so the first timer counts down. mCountDown always refers to the
     * current timer, replaced by each continue.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDown;

    /**
     * Stays 0 until an unpaused tick stores the milliseconds left.
     */
    private long timeRemaining = 0;

    /**
     * Builds and shows the confirm-exit dialog from its constructor, and callers keep no
     * reference. The close icon and continue only dismiss it and leave isPaused as the caller set
     * it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses it, which has the same effect as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //---------------------
            //  Seleccionar elementos del Diseno XML
            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar); // cerrar rutina
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir); // salir
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar); // Continuar

            //----------
            //imagen cerrar
            Cerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            //----------
            //salir
            Salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Raised before finishing so that mCountDown cancels on its next tick instead
                    // of opening MainActivity6 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // Opens the workout's Clase6Nivel3Entreno9 screen after this one has been
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
                }
            });

            //----------
            //continuar
            Continuar.setOnClickListener(new View.OnClickListener()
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

    //    anuncios

    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // One request is loaded when the activity is created. The listener's callbacks are empty.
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
        if (mBottomBanner != null)
        {
            // The banner is resumed in onResume and paused in onPause, following the activity.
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
        // Cancelling here prevents a timer still counting from starting MainActivity6 once this
        // activity is destroyed.
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
