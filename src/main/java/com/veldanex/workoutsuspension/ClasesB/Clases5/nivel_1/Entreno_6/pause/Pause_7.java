/*
 * Runs the rest countdown shown before the next exercise: it sets the title and an animated GIF
 * read from assets, then counts down 45 seconds on a text label and a progress bar. The flags
 * isPaused and isCanceled are shared by every button handler and both timers; handlers only set
 * them, and a running CountDownTimer cancels itself on its next tick once either is true. Play
 * builds a fresh timer from the saved timeRemaining, while the end of the count, Skip and Before
 * open the neighbouring exercise screen. Whistle and spoken cues depend on the "pito" and "voz"
 * preferences, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * No state is saved in a Bundle, so whenever the activity is recreated, onCreate starts a new
 * full-length countdown.
 */
public class Pause_7 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation handlers; a tick that sees it true
     * cancels the timer and onFinish returns early. Only the Play handler sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (Before, Skip, exit in the close dialog); like isPaused it
     * stops ticks and blocks onFinish, and Play clears it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base for turning remaining milliseconds into a
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the most recent tick, written by both timers and used by Play as the
     * new timer length; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    // ADS ************************************************************************
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder to register a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locking portrait prevents recreation on rotation, which would otherwise restart the
        // countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Button Info 0
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself at its next tick; the
                // countdown stays stopped afterwards until Play is pressed.
                isPaused = true;
                // Dialog ---- calling the dialog 0
                DialogInfoClases5Nivel1Entreno6 pruebaDialog = new DialogInfoClases5Nivel1Entreno6(Pause_7.this);
            }
        });

        // Nombre Ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        // Asset file name read below and also handed to the detail screen.
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        {
            try {
                // Get Bytes of Gif felipecsl
                InputStream inputStream = getAssets().open(ejercicioGif);
                // The whole GIF is read into memory because GifImageView takes its frames from a
                // byte array.
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
                // Without the gif the screen keeps working
            }
        }

        //----------------------------------------------
        // Icono color ejercicio
        ImageView icono7c = findViewById(R.id.ejer7);
        icono7c.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red colour.
        icono7c.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //----------------------------------------------
        // Imagen del clase
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown the same way, so it does not
                // advance while the user is away.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ADS ************************************************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //----------------------------------------------
        // Textview Pausa
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // ------------------------------------------------------------
        // Context
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_7.this);
        // Duration
        String durationPref = "45";
        // Fixed at 45 seconds, so the countdown lasts 45000 ms; sharedPref is read only for the
        // whistle and voice switches.
        duration = Integer.parseInt(durationPref);

        // ------------------------------------------------------------
        // ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite end as progress falls.
        progressBar.setRotation(180);

        // Textview countdown
        this.textView = findViewById(R.id.timer);

        // Speech
        ttsManager = new TTSManager();
        // init has to run before any initQueue call below, because every spoken cue goes through
        // this manager.
        ttsManager.init(this);

        // ------------------------------------------------------------
        // Timer
        long milliseconds_millisInFuture = duration * 1000;
        long milliseconds_countDownInterval = 100;

        // Ticks every 100 ms and starts at once, so the countdown begins as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(milliseconds_millisInFuture, milliseconds_countDownInterval) {

            @Override
            public void onTick(long l) {

                // Pausing works lazily: handlers only flip the flags, and the timer stops itself
                // here within one 100 ms interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Textview
                    textView.setText("" + l / 1000);

                    long millis = l;

                    // Progress deacrese
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                // The guard keeps a timer that was paused or cancelled near its end from whistling
                // or jumping to the next screen, even if onFinish is still delivered.
                if (isPaused || isCanceled) return;
                // Both cue preferences default to on when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the upcoming exercise name before the screen changes.
                    ttsManager.initQueue(text);
                }

                // Progress deacrese
                progressBar.setProgress(0);
                // Salto
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the screens swap directly.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so earlier workout screens do not pile up on the back stack.
                finishAffinity();
            }
        }.start();

        // ------------------------------------------------------------
        // Botón cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog ---- calling the dialog 0
                DialogCerrarRutina pruebaDialog = new DialogCerrarRutina(Pause_7.this);
                // The dialog is shown by its own constructor; pausing here keeps the countdown
                // stopped while the user decides.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //----------------------------------------------
        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, which stays paused after the chooser closes until
                // Play is pressed.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //----------------------------------------------
        // Play
        ImageView imageViewPlay = findViewById(R.id.continuar);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // The resume cue is spoken only when the countdown actually restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Timer
                long milliseconds_millisInFuture = timeRemaining;
                long milliseconds_countDownInterval = 100;

                if (countDownTimer != null) {
                    // Cancelling the old instance first leaves the new timer as the only one that
                    // can reach onFinish.
                    countDownTimer.cancel();
                }
                // This duplicates the first timer's tick logic so both timers draw the text and the
                // bar the same way.
                countDownTimer = new CountDownTimer(milliseconds_millisInFuture, milliseconds_countDownInterval) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Textview
                            textView.setText("" + l / 1000);

                            long millis = l;

                            // Progress deacrese
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millis;

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Speech
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Progress deacrese
                        progressBar.setProgress(0);

                        // Salto
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        // Same hand-off as the first timer: whistle, voice, then the next exercise
                        // with finishAffinity.
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();

            }
        });

        //----------------------------------------------
        // Pausa
        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pressing pause again while already paused only repeats the spoken cue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //----------------------------------------------
        // Before
        ImageView before = findViewById(R.id.left);
        before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the live timer cancels on its next tick and its onFinish
                // cannot open a second screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, whose screen opens below.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Salto
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the count
                // ends.
                finish();
            }
        });

        //----------------------------------------------
        // Skip
        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // As with Before, both flags stop the live timer so that only this handler opens
                // the next screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Salto
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever isPaused holds; the
        // countdown itself is unaffected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops while the screen is hidden; the countdown keeps its own state.
        gifImageView.stopAnimation();
    }

    /**
     * Back never calls the superclass, so it does not leave the screen directly; it opens the
     * close-routine dialog and pauses instead.
     */
    @Override
    public void onBackPressed() {
        // Dialog ---- calling the dialog 0
        DialogCerrarRutina pruebaDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so creating an instance is
     * all callers do; as an inner class, its listeners can set the activity's isCanceled and call
     * finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it just like Cerrar and Continuar,
            // and the countdown stays paused in every one of these cases until Play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Button Cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // Button Salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            // Continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar Clases
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit Clases
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the paused timer from ever finishing into the next exercise
                    // while the activity is closing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // volver al planificador
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                }
            });

            //Botón Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ADS ************************************************************************
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is loaded into the banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        // Both listener callbacks only forward to the superclass.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // The null check covers lifecycle calls when the banner view was not assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops ticks from updating views or opening the next screen after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
