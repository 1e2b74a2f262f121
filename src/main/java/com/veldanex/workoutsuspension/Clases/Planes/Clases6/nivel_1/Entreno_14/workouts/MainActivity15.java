/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds with a text timer and a progress bar, and speaks pause, resume
 * and end cues when the "voz" preference is on. The pause, continue, info, share, left-arrow and
 * close controls and the running CountDownTimer share the isPaused and isCanceled flags; the timer
 * cancels itself on its next tick once either is set. timeRemaining holds the last ticked value,
 * so continue can start a fresh timer from that point. The left arrow opens Pause_15 and finishes
 * this screen, while leaving through the close dialog opens the workout's plan screen and shows an
 * interstitial ad. A bottom banner follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {


    /**
     * Passed as the test device to both ad requests, the interstitial one in
     * requestNewInterstitial and the banner one in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set once in onCreate; it is the screen title, goes to the detail screen and ends the phrase
     * spoken by the left arrow.
     */
    String ejercicioName;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    String ejercicioVideo;

    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and the divisor that
     * turns milliseconds left into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise; a running timer reads it on each tick and
     * in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the left arrow and the dialog's exit button; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Zero until the first running tick and again after onCountdownFinish, and continue does
     * nothing while it is zero.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation cannot recreate the activity and restart the countdown
        // from 35.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stops the GIF and sets isPaused, so the running timer cancels itself; only the
                // continue button starts counting again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        // The GIF name is both opened from assets below and handed to the detail screen with the
        // video id.
        ejercicioVideo = "kJTcAzsC1Go";

        // Of the exercise icons only ejer10 is given an image further down; ejer11 to ejer15 are
        // hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView textviewTitulo = findViewById(R.id.titulo);
        textviewTitulo.setText(ejercicioName);

        ImageView animacion = findViewById(R.id.image);
        animacion.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the GIF view; on an IOException
        // the screen carries on without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies let the anonymous listener below capture the values just assigned.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                isPaused = true;
                // The detail screen receives title, description, GIF asset name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent detailIntent = new Intent(MainActivity15.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", description);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        ImageView ejercicio = findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
        // 35 seconds, which becomes 35000 ms at the first timer.
        duration = Integer.parseInt("35");

        /** Piede */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner starts loading here; onResume, onPause and onDestroy forward the lifecycle to
        // it.
        setUpBottomBanner();

        ImageView botoncontinuar = findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the previous instance before the field is replaced leaves one
                // countdown writing to the timer text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the remaining time saved by the last running tick. Continue does
                // nothing unless the countdown is paused and has time left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer as soon as a pause or cancel is seen, leaving
                            // timeRemaining at the last running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out while paused or canceled does not run the end
                        // actions.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created near the end of onCreate, and click handlers run only
                // after onCreate returns, so it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView botonpausar = findViewById(R.id.pausa);
        botonpausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only isPaused, so the kept timeRemaining lets continue resume from where
                // the countdown stopped.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView padreleft = findViewById(R.id.left);
        padreleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and skips the end actions before
                // this screen closes.
                isPaused = true;
                isCanceled = true;

                // Anuncia la pausa seguida del nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause text and the exercise name are joined with no separator added
                    // here.
                    String frase = nombreEjercicio + ejercicio;
                    ttsManager.initQueue(frase);
                }

                // Abre la pantalla de pausa
                Intent siguienteActivity = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(siguienteActivity);
                overridePendingTransition(0, 0); // Sin animación de transición
                finish(); // Cierra la actividad actual
            }
        });

        ImageView padreright = findViewById(R.id.right);
        // No forward arrow is offered on this screen.
        padreright.setVisibility(View.GONE);

        ImageView cancel21 = findViewById(R.id.buttonClose);
        cancel21.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shows the exit confirmation and pauses; if the dialog is dismissed, counting
                // stays stopped until continue is pressed.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Configura la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so the first spoken cue has a manager to queue
        // into.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run.
        int durationMillis = duration * 1000; // convert duration to milliseconds

        // Ticks every 100 ms, so the timer text changes once each second but the bar moves in
        // steps of about one unit.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // The flag is seen on the next tick or at the start of onFinish, so a pause
                    // takes effect within 100 ms.
                    cancel();
                }
            }

            // Runs the end actions only when the countdown was neither paused nor canceled.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later exit has an ad ready to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, started here so the ad can be ready by the time the user leaves.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen, without touching the countdown flags.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same confirmation as the close button instead of leaving at once.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set; zeroing timeRemaining makes a
     * later continue do nothing.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle plays unless the "pito" preference has been turned off, as it defaults to
        // true.
        if (sharedPref.getBoolean("pito", true)) {
            /** música de wistle */
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    // Anuncio intersticial
    private void requestNewInterstitial() {
        // Built again for each load, so each request after an ad closes is a new one.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

        mBottomBanner.loadAd(adRequest);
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

    /** Publicidad – Banner */
    @Override
    public void onResume() {
        super.onResume();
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
    public void onDestroy(){
        super.onDestroy();
        // Stops the countdown so no tick or finish callback reaches the views after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the dialog at once; the object itself is not kept by any caller.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // Exit opens the workout's plan screen, shows the interstitial, then finishes
                    // this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                    mInterstitialAd.show();
                    // Ensures the timer skips the end actions even if it runs out before the
                    // activity is destroyed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar only closes the dialog, so the exercise stays paused until the continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }
}
