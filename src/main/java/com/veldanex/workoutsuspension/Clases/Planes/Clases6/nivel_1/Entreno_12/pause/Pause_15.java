/*
 * Runs a timed 65-second rest screen between two exercises of a suspension-training routine,
 * showing the upcoming exercise's name, looping GIF and a countdown with a progress bar. The
 * isPaused and isCanceled flags are shared by every button, the back key, the close dialog and the
 * timers. Buttons only set these flags, and the running CountDownTimer reads them on its next tick
 * and stops itself. When the countdown ends it can play a whistle and speak the exercise name,
 * depending on preferences, then opens MainActivity15. Resuming builds a fresh timer from the
 * saved remaining time, and the skip arrows leave early for MainActivity14 or MainActivity15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds all state for one rest period. Timers and click listeners are anonymous inner classes that
 * read and write the fields below directly.
 */
public class Pause_15 extends AppCompatActivity
{
    //BANNERS
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Bottom ad view, loaded in onCreate and then resumed, paused and destroyed alongside the
     * activity lifecycle.
     */
    private AdView mBottomBanner;

    /**
     * The name of the previous exercise, spoken only when the back arrow is used; the three
     * strings after it describe the upcoming exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Rest length in whole seconds. The progress formula in both timers divides by duration * 10,
     * so this must stay the full length even after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close, back and both skip arrows, and cleared only by the
     * continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (either skip arrow or the dialog's exit button), so a
     * late timer callback cannot navigate a second time.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds still left on the countdown, updated on each unpaused tick and used as the
     * length of the timer built on resume.
     */
    private long timeRemaining = 0;

    /**
     * Wires up the screen, starts the first countdown right away and attaches every control that
     * can pause, resume, leave or share.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
                                           {
                                               @Override
                                               public void onClick(View view)
                                               {
                                                   gifImageView.stopAnimation();
                                                   // Setting the flag is enough to stop the countdown,
                                                   // because the timer cancels itself on its next tick;
                                                   // only the continue button restarts it.
                                                   isPaused = true;

                                                   DialogInfoClases6Nivel1Entreno12 dialogInfoEjercicios = new DialogInfoClases6Nivel1Entreno12(Pause_15.this);

                                               }
                                           }
        );

        // Texts and asset names are fixed for this single rest screen; the title shows the
        // exercise that comes next, not the one just finished.
        ejercicio0Name= getResources().getString(R.string.z43);
        ejercicioName= getResources().getString(R.string.z75);
        ejercicioDesc= getResources().getString(R.string.Desc_z75);
        ejercicioGif="z75.gif";
        ejercicioVideo="sFNgGBd9M7w";

        TextView tvTitulo = (TextView) findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array before being handed to the view; if the
        // asset cannot be opened, no animation is shown and setup carries on.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicioIcono = (ImageView)findViewById(R.id.ejer15);
        ejercicioIcono.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEntreno = (ImageView)findViewById(R.id.image);
        imageEntreno.setImageResource(R.drawable.clases_06);

        // Final copies are needed so the anonymous listener below can capture them and pass them
        // as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        gifImageView.stopAnimation();
                                        isPaused = true;

                                        Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                                        intent.putExtra("titulo", titu);
                                        intent.putExtra("desc", des);
                                        intent.putExtra("gif", g);
                                        intent.putExtra("video", v);
                                        startActivity(intent);
                                    }
                                }
        );

        //BANNERS
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is looked up, since setUpBottomBanner calls loadAd on that
        // field.
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);

        final String duracion = "65";
        // Gives 65 seconds; the string parse means a non-numeric value here would throw
        // NumberFormatException during onCreate.
        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn mirrored as it shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis;
        // 65 * 1000 = 65000 ms; the multiplication is in int before widening, which is fine for
        // values of this size.
        durationInMillis= duration*1000;

        // First countdown, with the full length and 100 ms between ticks, started as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(durationInMillis, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Pausing never stops this timer directly: the flags are read here and at the start
                // of onFinish, so the timer cancels itself on its next tick after pause, info,
                // share, close or skip, within about 100 ms.
                if (!isPaused && !isCanceled)
                {
                    // Integer division truncates, so 64999 ms shows as 64 and the last partial
                    // second shows as 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is 650 for a 65 s rest, so 65000 ms gives 100, 32500 ms gives
                    // 50, and the value reaches 0 near the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    this.cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // Returns without navigating if the screen was paused or left just as the time ran
                // out.
                if (isPaused || isCanceled) return;
                // The whistle and voice cues are controlled by the "pito" and "voz" preferences,
                // and both default to on when they have never been set.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true))
                {
                    final String aux= ejercicioName;
                    ttsManager.initQueue(aux);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                // finishAffinity also closes the activities beneath this one in the task, unlike
                // the skip arrows, which only call finish.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                // Closing only pauses; the dialog decides whether to leave, and otherwise the user
                // must press continue.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so the rest time does not run out while the chooser
                // is open.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored unless paused, so tapping continue while running cannot start a second,
                // parallel timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true))
                {
                    final String aux= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(aux);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Stops whichever timer is still held before the field is replaced, so only
                    // the new one can reach onFinish.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder; because duration is unchanged, 30000 ms left
                // gives progress 30000 / 650 = 46, continuing the same scale.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            //updating the timer
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // Same exit path as the first timer's onFinish, repeated here because this
                        // is a separate anonymous timer.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true))
                        {
                            final String aux= ejercicioName;
                            ttsManager.initQueue(aux);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition (0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Pausing sets the flag and does not cancel the timer itself; timeRemaining keeps
                // the last value recorded before the pause.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    final String aux= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(aux);
                }
            }
        });

        ImageView saltarAtras = (ImageView) findViewById(R.id.left);
        saltarAtras.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are raised so any pending tick or finish of the timer does nothing
                // while this screen is leaving.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    final String aux= ejercicio0Name;
                    ttsManager.initQueue(aux);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                // Only this activity is finished, so the previous exercise opens on top of
                // whatever is below it.
                finish();
            }
        });

        ImageView saltarAdelante = (ImageView) findViewById(R.id.right);
        saltarAdelante.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same as the back arrow, but it jumps straight to the next exercise without
                // waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    final String aux= ejercicioName;
                    ttsManager.initQueue(aux);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, for example after
        // returning from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the animation while hidden; the countdown is not touched here and stays controlled
        // by the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back behaviour, so back opens the close dialog and pauses instead
        // of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog that builds and shows itself in its constructor; callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss it, which, like the close and
            // continue buttons, leaves the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Marks the screen as left so no timer callback can still open the next
                    // exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Returns to the routine's overview screen after this activity has been
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener()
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

    //BANNERS
    private void setUpBottomBanner()
    {
        // Builds an ad request registered with DEVICE_ID as a test device and loads it into the
        // bottom banner; the listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
            }

            @Override
            public void onAdLoaded()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //Resume ADS
        if (mBottomBanner != null)
        {
            // Resumes the banner only if onCreate got far enough to assign it.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        //Pause ADS
        if (mBottomBanner != null)
        {
            // Pauses the banner while the activity is in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels whichever timer the field currently holds, so no tick or finish runs after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //Destroy ADS
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
