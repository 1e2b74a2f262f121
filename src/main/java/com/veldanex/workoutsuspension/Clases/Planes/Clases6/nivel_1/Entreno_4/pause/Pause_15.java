/*
 * Runs a 10-second get-ready countdown before the next exercise, showing its title, GIF and a
 * draining progress bar, then opens MainActivity15. A CountDownTimer drives the screen, and the
 * isPaused and isCanceled flags, shared by every button handler, stop it. On its next tick the
 * timer sees a set flag and cancels itself, keeping the last timeRemaining. Resume builds a fresh
 * timer from timeRemaining, while previous and skip set both flags and switch activities. The
 * close icon and back key pause and ask through DialogCerrarRutina whether to leave, and a bottom
 * ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    //Tts
    private TTSManager ttsManager = null;

    //TextViews
    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    //SharedPreferences
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, set to 10 in onCreate. Both timers divide by duration * 10 to
     * turn milliseconds into progress, so it must stay non-zero.
     */
    private int duration;

    /**
     * ejercicioName is the upcoming exercise and ejercicio0Name the one before it. The
     * description, asset GIF name and video value are passed on to DetailActivityClases.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by pause, info, share, close, back, previous and skip, and cleared only by the resume
     * handler. A running timer cancels itself on the first tick that sees it true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (previous, skip, or exit in DialogCerrarRutina) so that a
     * pending onFinish does nothing; the resume handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; the resume handler starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed, so turning the device does not recreate the activity and restart the
        // countdown from 10.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);



        // Opening the info dialog stops the GIF and sets isPaused, so the countdown cancels itself
        // on its next tick. Closing the dialog does not resume it; only continuar does.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(Pause_15.this);
            }

        });

        // The previous name is spoken by the previous button. The current name is the title, the
        // prompt spoken on finish or skip, and the title sent to DetailActivityClases.
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);

        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the view is left without
        // an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_06);

        // The info listener reads these final copies, so the extras carry the values as they stand
        // here.
        final String titulonuevo = ejercicioName;
        final String descnuevo = ejercicioDesc;
        final String gifnuevo = ejercicioGif;
        final String videonuevo = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The detail screen opens on top of this one. Coming back, onStart restarts the GIF, but
        // isPaused stays true, so the countdown waits for continuar.
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulonuevo);
                intent.putExtra("desc", descnuevo);
                intent.putExtra("gif", gifnuevo);
                intent.putExtra("video", videonuevo);
                startActivity(intent);
            }

        });

        // mBottomBanner is declared near the end of the class and must be assigned before
        // setUpBottomBanner calls loadAd on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // The "pito" and "voz" keys are read each time they are needed, defaulting to true, so a
        // change made elsewhere applies at the next check.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 10 seconds, so timerDuration below is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);

        //Set TTS
        this.ttsManager = new TTSManager();
        // TTS is set up before the timer starts, since onFinish and the button handlers use it.
        ttsManager.init(this);

        long timerDuration = duration * 1000;
        // With a 100 ms interval, each tick shows the whole seconds left and the progress. At 7350
        // ms left, the text is 7350 / 1000 = 7 and the progress is 7350 / (10 * 10) = 73, so the
        // bar runs from about 100 down to 0.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // A set flag makes the timer cancel itself here, so a pause takes effect within
                // one tick and timeRemaining keeps its last active value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si está pausado o se ha cancelado, salir del bucle
                    cancel();
                }
            }

            public void onFinish() {
                // After a pause or exit nothing plays and no activity starts. Otherwise the
                // whistle and the voice, two separate settings each on by default, play before
                // moving on, and the voice announces the exercise about to start.
                if (isPaused || isCanceled) return;

                // Play sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                // Play voice - word or instruction
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_15.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }


                // The bar is emptied and MainActivity15 opens with no transition animation.
                // finishAffinity then also closes the activities below this one that share its
                // affinity in the task.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The exit dialog is shown, then the GIF stops and isPaused is set. The dialog's
                // continue and close buttons only dismiss it, so the countdown stays paused until
                // continuar.
                DialogCerrarRutina dialogCerrarRutina =
                        new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sharing pauses first, and the countdown is still paused when the user returns
                // from the chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        // The id "continuar" is the resume button.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resume does nothing unless paused, so extra taps cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true))
                {
                    // Play voice
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled explicitly because it may not have ticked since the
                // pause, and so may not have cancelled itself yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // The new timer runs only for the time left, while progress still divides by
                    // the full duration, so the bar continues where it stopped. For example,
                    // paused at 4200 ms, it resumes at 4200 / 100 = 42.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si está pausado o se ha cancelado, salir del bucle
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: whistle and voice per setting, then
                    // MainActivity15 with finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Play voice - word or instruction
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_15.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        // The id "pausa" is the pause button.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing does not cancel the timer directly; it stops the GIF and sets the flag,
                // and the timer stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // Play voice
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set so the running timer cancels itself and no pending onFinish
                // can also open MainActivity15. finish() then closes only this activity, unlike
                // the finishAffinity used when the countdown completes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // Play voice
                    String word = ejercicio0Name;
                    ttsManager.initQueue(word);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSkip = (ImageView) findViewById(R.id.right);
        buttonSkip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skip reaches the same MainActivity15 as a completed countdown, but at once and
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // Play voice
                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF runs only while the activity is visible. onStart does not check isPaused, so the
        // GIF restarts even while the countdown waits.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }


    /**
     * Exit confirmation dialog, shown as soon as it is constructed. As an inner class it writes
     * isCanceled and calls the enclosing activity's finish and startActivity; callers set isPaused
     * themselves.
     */
    @SuppressWarnings("deprecation")
    private class DialogCerrarRutina {

        @SuppressWarnings("deprecation")
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            // Setting isCanceled keeps a pending onFinish from opening MainActivity15 after this
            // screen finishes and Clase6Nivel1Entreno4 opens.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                }

            });

            // Continue only dismisses, leaving the countdown paused until continuar is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }


    /**
     * super is not called, so back never closes the activity directly; it always pauses and asks
     * through the exit dialog.
     */
    @Override
    public void onBackPressed()
    {
        DialogCerrarRutina dialogCerrarRutina =
                new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Passed to addTestDevice so that this device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * The ad request marks DEVICE_ID as a test device before loading, and both listener callbacks
     * have empty bodies.
     */
    private void setUpBottomBanner()
    {
                // Bottom Banner
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
                mBottomBanner.loadAd(adRequest);
                mBottomBanner.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                    }
                    public void onAdClosed() {
                    }
                });

    }

    /**
     * The banner is resumed and paused together with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null!=mBottomBanner) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null!=mBottomBanner) mBottomBanner.pause();
    }

    /**
     * Cancelling the timer here stops its callbacks, so a late onFinish cannot start
     * MainActivity15 from a destroyed screen; the banner is destroyed after that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null!=mBottomBanner) mBottomBanner.destroy();
    }
}
