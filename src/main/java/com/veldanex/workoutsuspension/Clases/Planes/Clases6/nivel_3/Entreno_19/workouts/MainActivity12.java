/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, plays its GIF
 * from the app assets and counts down 35 seconds with a text timer and a reversed progress bar.
 * Every button handler and the running CountDownTimer share the isPaused and isCanceled flags.
 * Handlers only raise or clear them, and the timer stops itself at the next tick where it sees one
 * raised. A pause leaves the remaining milliseconds in timeRemaining, from which the continue icon
 * builds a new timer. Reaching zero, or tapping an arrow, queues a voice announcement when enabled
 * (plus a whistle at the natural end), opens a pause screen and finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity
{

    private GifImageView gifImageView;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. The first timer's total (35000 ms) and both timers' progress
     * divisor (350) come from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Raised by each handler that should stop the clock. The timer reads it on every tick and
     * cancels itself at the next one, not at the moment of the tap.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised alongside isPaused when the screen is leaving (arrow taps, or exit in the close
     * dialog). Only the continue icon clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent unpaused tick, and the starting point when the continue
     * icon rebuilds the timer. It is 0 until a tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Set in onCreate. The name and the next exercise's name are also appended to the spoken
     * announcements made when leaving.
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
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF, raises isPaused so the timer halts on its next tick, and
        // shows the routine's info dialog. Only the continue icon restarts the count.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno19 dialog = new DialogInfoClases6Nivel3Entreno19(MainActivity12.this);
            };
        });
        // String resources and asset names for this step. ejercicioNext is the following
        // exercise's name and is only spoken, never shown.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z83);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        final String titulo1;
        final String desc;
        final String gif;
        final String video;

        Context context = getApplicationContext();
        AssetManager am = context.getAssets();
        // The whole GIF asset is read into memory and passed to the view. An IOException while
        // opening or reading leaves the view without frames, and setup goes on.
        try
        {
            InputStream gifStream = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }
        // Final copies so that the anonymous listener below can capture them.
        final String ti = titulo1 = ejercicioName;
        final String des= desc = ejercicioDesc;
        final String gi = gif = ejercicioGif;
        final String vi = video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the clock and opens the detail screen. It passes title,
        // description, GIF asset name and video id under the extras "titulo", "desc", "gif" and
        // "video".
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo",ti);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gi);
                intent.putExtra("video",vi);
                startActivity(intent);
            };
        });
        // "voz" turns spoken announcements on and "pito" the end whistle. Both are treated as true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 35 here; see the duration field.
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Does nothing unless paused, so a tap while the clock runs cannot start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This shadows the field, so the field 'duration' below is reached through
                // MainActivity12.this.
                long duration = timeRemaining;
                // The previous timer is cancelled before the field is overwritten, so two timers
                // cannot update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remainder. For example, 8600 ms left shows 8 and sets
                // progress 8600 / (35 * 10) = 24. The divisor still comes from the full 35
                // seconds, so the scale matches the first run.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        // Same stop rule as the first timer, so flags raised by any handler are
                        // honoured here too.
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken confirmation, queued once the timer is running again.
                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Pause only stops the GIF and raises the flag. The timer cancels itself at its
                // next tick, leaving timeRemaining at the last value it stored.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both flags go up before leaving. Any pending tick then cancels the timer, and
                // onFinish returns early, so onCountdownFinish cannot launch another screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String voz = getResources().getString(R.string.pausa);
                    // This arrow appends the current exercise's name; the right arrow and
                    // onCountdownFinish append ejercicioNext instead.
                    voz = voz + ejercicioName;
                    ttsManager.initQueue(voz);
                }
                // The left arrow goes to Pause_12, the pause before the previous exercise. The
                // right arrow and the normal end go to Pause_13.
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                // Zero for both animation resources switches screens without a transition.
                overridePendingTransition(0, 0);
                // finish() removes this activity, and onDestroy then cancels the timer it holds.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Mirrors the left arrow, but it announces ejercicioNext and opens the screen that
                // the natural end of the countdown also opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String voz = getResources().getString(R.string.pausa);
                    voz = voz + ejercicioNext;
                    ttsManager.initQueue(voz);
                }
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog shows itself inside its constructor, so the reference is not kept.
                // The clock is paused after it is displayed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sharing stops the GIF and pauses the clock as well. A text/plain ACTION_SEND
                // intent with the app's store link goes through a chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // These views and ttsManager are set only here, after the listeners above were registered.
        // The listeners touch them only on a click, after onCreate has returned.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the other end while progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 35 = 35000 ms for the first run.
        int durasi = 1000 * duration;

        // The first run starts inside onCreate and ticks every 100 ms.
        countDownTimer = new CountDownTimer(durasi, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                {
                    // Whole seconds, truncated: 20999 ms shows 20.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // durasi / 1000 * 10 = 350, so 35000 ms gives 100, 7000 ms gives 20, and
                    // anything below 350 ms gives 0.
                    int progress = (int) (millisUntilFinished / (durasi / 1000 * 10));
                    progressBar.setProgress(progress);
                    // Stored on each unpaused tick so that a pause can resume from here.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish()
            {
                // Raised flags block the finish path; only an uninterrupted countdown calls
                // onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Only the GIF animation follows visibility here. The countdown depends on the flags and
        // is not restarted by onStart.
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
        // Back opens the close-routine dialog rather than leaving, and pauses the clock the same
        // way the close icon does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // Called only from an uninterrupted onFinish. It empties the bar, then applies the whistle
        // and the voice, each gated by its own preference.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true) == true)
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true) == true)
        {
            String voz = getResources().getString(R.string.pausa);
            voz = voz + ejercicioNext;
            ttsManager.initQueue(voz);
        }
        // Opens Pause_13 without a transition and finishes, the same destination as the right
        // arrow.
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {
        // The request lists DEVICE_ID as a test device and is loaded into the bottom banner
        // located in onCreate.
        final AdRequest adRequest = new AdRequest
                .Builder()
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

    @Override
    public void onResume()
    {
        super.onResume();
        // Passes the activity's resume and pause on to the banner so that its ad work follows the
        // screen.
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
        // Cancels the timer the field currently refers to, so its callbacks stop after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
    /**
     * Shows the exit confirmation from its constructor. Being an inner class, it can set the
     * activity's isCanceled and call finishAffinity and startActivity on it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it. As with the cross and
            // continue buttons, isPaused stays raised, so the clock waits for the continue icon.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the custom layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                };
            });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Exit: isCanceled stops the timer from finishing, finishAffinity closes this
                    // activity and those below it in the task with the same affinity, and then
                    // Clase6Nivel3Entreno19 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                };
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                };
            });
            dialog.show();
        }
    }
}
