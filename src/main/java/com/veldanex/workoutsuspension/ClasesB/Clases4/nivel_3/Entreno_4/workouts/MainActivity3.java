/*
 * Runs one timed exercise screen: a 20-second countdown drives a seconds readout and a progress
 * bar, then plays a whistle, speaks the next exercise name and opens Pause_4. The pause, info,
 * detail, share and close actions and the back key all set the shared isPaused flag. The running
 * CountDownTimer checks that flag on every 100 ms tick and cancels itself when it is set, while
 * the continue button builds a new timer from the last saved timeRemaining. The left and right
 * arrows and the exit dialog set isCanceled, so a late onFinish cannot navigate a second time.
 * Spoken cues and the whistle depend on the "voz" and "pito" preferences, both defaulting to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity
{
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the initial timer span (duration * 1000 ms) and scales
     * the progress bar in onTick.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that stops the exercise. Timer ticks read it and cancel themselves, and
     * the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that this screen is being left, so a timer callback still in flight neither updates
     * the views nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick. It starts at 0 and is only written inside
     * onTick, so it is the span the continue button resumes from.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Exercise data for this screen, filled in onCreate and forwarded to the detail screen and the
     * spoken cues.
     */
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

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The info dialog halts the animation and sets isPaused. The countdown stops at
                // its next tick and only resumes when continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(MainActivity3.this);
            }
        });


        // The description is read from the same string resource as the name, so the detail screen
        // receives the same text for both.
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);

        // Asset file name for the animation; the same name goes to DetailActivityClases as the
        // "gif" extra.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        ejercicioNext = getResources().getString(R.string.trx_18);


        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        TextView titulo_ejercicoi = (TextView) findViewById(R.id.titulo);
        titulo_ejercicoi.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GifImageView. An IOException is swallowed,
        // which leaves the view without an animation while the rest of the screen still works.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }

        catch (IOException e)
        {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        // Marks this screen's slot in the row of exercise icons.
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first. The user must press continue on
        // return to resume it.
        linear.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 20, giving a 20000 ms first countdown and a progress divisor of 200.
        duration = Integer.parseInt("20");


        // The banner must be looked up before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView buttoncontinue = (ImageView) findViewById(R.id.continuar);
        buttoncontinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Continue works only after a pause. Without this guard, a press while running
                // would replace the live timer and restart it from a stale timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value, e.g. a pause at 12340 ms left restarts a
                // 12340 ms countdown rather than the full 20000.
                long remaining = MainActivity3.this.timeRemaining;

                // Any earlier timer is cancelled before being replaced, so two timers never tick
                // against the same views.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remaining, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: 12340 / (20 * 10) = 61, so the bar
                            // keeps shrinking from where it stopped.
                            int progress = (int) (millisUntilFinished / ((long) duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                        else
                        {
                            cancel();
                        }
                    }

                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Text-to-speech announces the resume only when the "voz" preference is on
                // (default true).
                if (sharedPref.getBoolean("voz", true))
                {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pause sets only the flag. The timer notices it on its next tick, within about 100 ms,
        // cancels itself and keeps the timeRemaining saved by the previous tick.
        buttonPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;

            }
        });

        ImageView atr = (ImageView) findViewById(R.id.left);
        // Going back sets both flags before navigating, so the cancelled timer can neither tick
        // nor finish into onCountdownFinish.
        atr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks the pause phrase followed by this screen's exercise name, unlike the
                    // right arrow and onCountdownFinish, which use ejercicioNext.
                    String str = getResources().getString(R.string.pausa);
                    String ejercicioNam = ejercicioName;
                    ttsManager.initQueue(str + ejercicioNam);
                }


                // The transition animation is suppressed and this activity finishes, so back
                // navigation from Pause_3 does not return here.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Skips ahead exactly as a finished countdown would, except that no whistle plays and the
        // progress bar is not reset.
        siguiente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String str = getResources().getString(R.string.pausa);
                    String ejercicioNex = ejercicioNext;
                    ttsManager.initQueue(str + ejercicioNex);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The exit dialog is shown and the countdown paused. Dismissing the dialog leaves it
        // paused until continue is pressed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        // Sharing pauses the exercise and opens a system chooser with a plain-text link to the
        // app's store page.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its filled part is drawn from the opposite end as it
        // shrinks toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // TTSManager is initialised here, after all listeners are attached. The listeners only
        // call it once the user taps, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms. The multiplication is in int, which is ample for this duration.
        long totalMillis = duration * 1000;
        timer = new CountDownTimer(totalMillis, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                // A tick arriving after pause or cancel cancels this timer instead of updating, so
                // timeRemaining keeps the last value shown on screen.
                if (!isPaused && !isCanceled)
                {
                    // Integer division shows whole seconds left, e.g. 19999 ms displays as 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = millis / (duration * 10), so 20000 ms gives 100 and 10000 ms
                    // gives 50, falling toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / ((long) duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
                else
                {
                    cancel();
                }
            }

            public void onFinish()
            {
                // If the user paused or left just before the end, the finish is ignored, so the
                // screen does not advance on its own.
                if (isPaused || isCanceled) return;
                MainActivity3.this.onCountdownFinish();
            }
        };

        timer.start();


    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Restarts the animation whenever the activity becomes visible, including while the
        // countdown itself stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Stops the animation while the screen is hidden. The countdown is not paused here.
        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave directly: it opens the same exit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor. Creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by tapping outside it or pressing back, which leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Marks the screen as cancelled before it is torn down, so any pending timer
                    // callback does nothing.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes every activity in this task's affinity, then starts
                    // Clase4Nivel3Entreno4 as the screen to land on.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel3Entreno4.class);
                    startActivity(intent);

                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }
    }


    /**
     * Runs only from a timer's onFinish when the screen is neither paused nor cancelled. It zeroes
     * the bar, then plays the optional whistle and voice cue before moving on.
     */
    private void onCountdownFinish()
    {
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is turned off (default true).
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            // The spoken cue names the next exercise, so it matches the screen the user is sent
            // to.
            String str = getResources().getString(R.string.pausa);
            String ejercicioNex = ejercicioNext;
            ttsManager.initQueue(str + ejercicioNex);

        }

        // Finishing after startActivity keeps this exercise off the back stack. The zero
        // transition makes the switch immediate.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * Loads an ad into the bottom banner. The attached listener overrides onAdLoaded and
     * onAdClosed with empty bodies.
     */
    private void setUpBottomBanner()
    {
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling the timer stops it from calling back into views of an activity that is being
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }


}
