/*
 * Runs a single timed exercise screen inside a workout sequence. It shows the exercise's title and
 * animated GIF, then counts down 50 seconds on a text label and a progress bar, with optional
 * spoken cues. The boolean flags isPaused and isCanceled are shared by every button handler and by
 * both countdown timers. Handlers only set these flags, and a running timer reads them on its next
 * tick and cancels itself. When the countdown ends, or the user skips forward or back, the screen
 * opens the neighbouring pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity
{
    /**
     * Sent with each banner ad request as a registered test device, so requests from that device
     * are treated as test traffic.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Becomes true on pause, info, detail, share, close or back, and becomes false only when the
     * user resumes.
     */
    private boolean isPaused =false;
    private CountDownTimer timer;
    /**
     * Becomes true when the screen is being left. It stops both timers for good, and onFinish then
     * does not open the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last ticked milliseconds left. It is the only state carried from a paused timer to
     * the resume timer.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It is used for the start time and also as the divisor when
     * scaling progress.
     */
    private int duration;
    String ejercicioName , ejercicioDesc , ejercicioGif , ejercicioVideo , ejercicioNext;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation does not recreate the activity while a timer
        // is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo=findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused =true;
                // The constructor builds and shows the dialog itself. The countdown stays paused
                // until the user taps continuar.
                new DialogInfoClases7Nivel3(MainActivity12.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView tituloE=findViewById(R.id.titulo);
        tituloE.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // can't be read, the exception is swallowed and the screen runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e)
        {
        }

        // These locals are captured by the anonymous info listener below, which can only use
        // effectively final locals.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif ;
        String video = ejercicioVideo ;

        ImageView ejer=findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Pausing first makes the running timer cancel itself, so the countdown does not
                // finish while the detail screen is on top.
                isPaused =true;
                Intent intent= new Intent(MainActivity12.this, DetailActivityClases.class);
                intent. putExtra("titulo",titulo);
                intent. putExtra("desc",desc);
                intent. putExtra("gif",gif);
                intent. putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this) ;

        // 50 seconds gives a start time of 50000 ms. Progress is millisUntilFinished / 500, so
        // 50000 shows 100 and 25000 shows 50.
        duration = Integer.parseInt("50");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view)
            {
                // Resume does nothing unless the screen is paused, so repeated taps cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;
                // The new timer starts from the last ticked value, not from the full duration. For
                // example, a pause at 31400 ms resumes with 31 seconds showing.
                long startTime = timeRemaining;
                // The old timer may not have ticked since the pause, so it is cancelled here to
                // keep only one timer alive.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(startTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // The label drops fractions by integer division, so 49999 ms shows 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                };
                timer.start();

                // The "voz" preference defaults to true, so spoken cues play unless the user has
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausar=findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The timer is not cancelled here. It sees the flag on its next tick and cancels
                // itself, and timeRemaining keeps the value from the tick before.
                isPaused =true;
            }
        });

        ImageView prev=findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused =true;
                // isCanceled, not just isPaused, is set so neither timer can reach
                // onCountdownFinish after this screen finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    pausa+=ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                // Going back opens the pause screen before this exercise and announces this
                // exercise's own name.
                Intent intent= new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animation resources make the switch between screens instant.
                MainActivity12.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next=findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    pausa += ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                // Skipping forward follows the same path as a natural finish, but with no whistle.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                MainActivity12.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose=findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the dialog's side effects are needed. The object itself is not used
                // afterwards.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused =true;
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The bar is rotated 180 degrees, so as progress falls from 100 it empties from the
        // opposite side.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are registered. The listeners only use it
        // when clicked, and by then it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first timer always runs the full duration: 50 * 1000 = 50000 ms with a 100 ms tick.
        long startTime = duration * 1000;
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(startTime, 100)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Same stop rule as the resume timer. Both timers check the same flags, and
                // timeRemaining is shared by both.
                if(isPaused || isCanceled)
                {
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish()
            {
                // A timer that was paused or cancelled can still reach onFinish, so this check
                // stops it from moving on to the next screen.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }


        };
        timer.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, for example when returning from
        // the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }



    @SuppressLint("SetTextI18n")
    @Override
    public void onBackPressed() {

        // The back key asks for confirmation through the dialog instead of leaving. It pauses the
        // countdown the same way the close button does.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused =true;

    }

    /**
     * Builds and shows a confirmation dialog from its constructor. It is an inner class so that
     * its buttons can set the activity's flags and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled, so a tap outside or the back key closes it. Like
            // closing or continuing, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar );
            Button exit = (Button)dialog.findViewById(R.id.buttonSalir );
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar );

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                   dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Cancelling first makes sure no timer callback starts the next pause screen
                    // after the task has been cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the task.
                    // Then the level's activity is started fresh.
                    MainActivity12.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    /**
     * Handles a natural end of the countdown. It empties the bar, optionally whistles and
     * announces the next exercise, then opens the pause screen that comes after.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            pausa += ejercicioNext;
            ttsManager.initQueue(pausa);
        }
        Intent intent= new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        MainActivity12.this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Uses the AdRequest.Builder API that still supports addTestDevice. The listener's
        // callbacks are empty, so a load or close changes nothing on the screen.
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
        // The banner is resumed and paused together with the activity. The null checks cover any
        // call made before the banner has been looked up.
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
        // Cancels whichever timer is current, so no tick or finish callback touches views after
        // the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
