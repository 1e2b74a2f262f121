/*
 * Runs a 40-second rest countdown before the trx_01 exercise, showing that exercise's name, GIF
 * and detail link, and then opens MainActivity9. One CountDownTimer at a time updates the timer
 * text and progress bar and records the time left in timeRemaining. The flags isPaused and
 * isCanceled are shared by the buttons and the timer: a tick that sees either flag cancels its own
 * timer, and onFinish then returns without cues or navigation. Continuar builds a new timer from
 * timeRemaining. Left and right jump to MainActivity8 or MainActivity9, and close and back open an
 * exit dialog that can end the workout and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Used as the test device in the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, fixed at 40; it also forms the progress divisor, duration * 10,
     * so it must not be 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, pause, close, back, left and right actions and cleared only
     * by continuar; a tick that sees it true cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen has been left through left, right or the exit dialog, so no pending
     * onFinish can still open MainActivity9; continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last running tick; it is 0 before the first tick, and
     * continuar resumes from it.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Spoken when left goes back to the previous exercise.
     */
    String ejercicio0Name;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog stops the GIF and pauses the countdown; nothing here resumes it except
        // continuar.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno6(Pause_9.this);
            }
        });

        // trx_02 names the exercise before this pause, which the left button announces.
        ejercicio0Name = getResources().getString(R.string.trx_02);

        // Obtener el nombre del ejercicio actual

        ejercicioName = getResources().getString(R.string.trx_01);
        // Title and description both read trx_01, so the detail screen gets the same text twice.
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Mostrar el nombre del ejercicio actual en el TextView
        TextView nombreEjercicioTextView = findViewById(R.id.titulo);
        nombreEjercicioTextView.setText(ejercicioName);

        // CAMBIAR EL GIF -----------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset is loaded fully into memory; if it cannot be opened, the exception is
            // ignored and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF: se continúa sin animación
        }

        // -----------------------------------LOAD IMAGENES-------------------------------------

        // CARGAR IMAGEN EJERCICIO ---------------------------------------------------------------
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // With SRC_IN the red color fills only the icon's opaque pixels, so the icon keeps its
        // outline.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // CARGAR IMAGEN DE FONDO EN TARJETAS Y TODO SOBRE EL EJERCICIO --------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // These finals are what the detail click listener captures and sends as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Abrir el detalle del ejercicio
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // -------------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner request is made here; the lifecycle methods below resume, pause and destroy
        // it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A fixed 40-second rest, 40000 ms for the first timer.
        duration = Integer.parseInt(
                "40"
        );

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees so that it shrinks toward the opposite side as the
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised before the timer and buttons can queue speech.
        ttsManager.init(Pause_9.this);

        // TEMPORIZADOR
        long millisInFuture = duration * 1000;
        // Each active tick sets progress to millisUntilFinished / 400: 30000 ms gives 75, and 399
        // ms gives 0. Seconds are truncated, so 30999 ms shows "30".
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcula el progreso en base al tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself; timeRemaining keeps the value from the last
                    // running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer must not play the whistle or speak, nor open the
                // next screen.
                if (isPaused || isCanceled) return;
                // quiere pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // quiere voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz TTSManager
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // After the rest, the flow continues to MainActivity9.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this pause and the earlier screens of the task, so back
                // from MainActivity9 does not come here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog appears and the countdown halts on its next tick once the flag
                // is set.
                new DialogCerrarRutina(Pause_9.this); /* CLASE DIALOGO */
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser takes the screen.
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the timer runs is ignored.
                if (!isPaused) return;

                // quiere voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz TTSManager
                    String reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks update the views instead of
                // cancelling.
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                // The previous timer is cancelled before being replaced, so two timers never count
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The divisor stays duration * 10, so resuming at 12000 ms shows progress 30,
                // matching where the bar stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcula el progreso en base al tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Another pause or a cancel stops this rebuilt timer the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // quiere voz
                        if (sharedPref.getBoolean("voz", true)) {
                            //Voz TTSManager
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity removes this pause and the earlier task screens, as on
                        // the first timer's finish.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause button only sets the flag; the countdown resumes through continuar.
                isPaused = true;

                // quiere voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz TTSManager
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well as isPaused makes the running timer cancel itself on
                // its next tick, so it cannot fire onFinish and start MainActivity9 after this
                // screen closes.
                isPaused = true;
                isCanceled = true;

                String pause_0 = ejercicio0Name;
                // quiere voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Left announces trx_02, the exercise it returns to.
                    ttsManager.initQueue(pause_0);
                }

                // Left goes back to the previous exercise, announced by the trx_02 name; only
                // finish is called, so earlier screens stay on the stack.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // As in left, both flags stop the pending timer from also opening MainActivity9.
                isCanceled = true;

                // quiere voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz TTSManager
                    String name = ejercicioName;
                    // Right announces trx_01, the exercise it skips to.
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is finished here.
                finish();
            }
        });

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new request, so the next exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial request is made during creation.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visibility restarts the GIF, for example after the detail or share screen, but the
        // countdown remains paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(Pause_9.this); /* CLASE DIALOGO */
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the
     * interstitial.
     */
    private void requestNewInterstitial() {
        // Use an AdRequest.Builder to build an AdRequest.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomRequest);

        // Empty callbacks: the banner's load and close events do not affect the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (mBottomBanner != null) {
            // The null checks cover lifecycle calls made before the banner field is set.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            // The banner is paused while the activity is in the background.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer, whether the original one or one rebuilt by continuar.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*CLASE CUADRO DE DIALOGO */
    private class DialogCerrarRutina {

        /**
         * Constructing the object shows the dialog at once; the instance is not kept anywhere.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can dismiss it, and isPaused is left unchanged.
            dialog.setCancelable(true);
            // The window background is made transparent so only the dialog layout's shape is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarCuadro = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarCuadro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The task is cleared before the workout overview starts, so back will not
                    // return into this workout.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));

                    // The interstitial is shown as the user leaves the routine.
                    mInterstitialAd.show();
                    // Detener el temporizador
                    isCanceled = true;


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only closes the dialog; the user must press continuar to restart the
                    // countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
