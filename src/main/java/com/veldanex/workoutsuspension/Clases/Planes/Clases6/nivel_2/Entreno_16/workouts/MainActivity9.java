/*
 * Runs one timed exercise inside a workout sequence. It shows the exercise title, an animated GIF
 * read from the app assets, and a 40-second countdown with a progress bar, and it can speak cues
 * through text-to-speech. One CountDownTimer at a time is controlled by the shared flags isPaused
 * and isCanceled: each tick cancels the timer once either flag is set, timeRemaining keeps the
 * last ticked value, and the continue button builds a new timer from that value. When the
 * countdown ends, or the user taps previous or next, the activity opens the matching pause screen
 * without animation and finishes itself. It also loads a banner ad and an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets the starting time of the first timer and is also
     * the divisor that scales milliseconds to progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. A running timer does not stop at once;
     * its next tick sees this flag and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through previous, next or the exit dialog, so that a tick or finish
     * callback still pending cannot open another screen afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Resuming starts the new timer
     * from this value, and it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    /**
     * Exercise data is filled once in onCreate. ejercicioNext is only used in the spoken cue
     * before the next pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Only the flag is set here, so the countdown stops on its next tick. It resumes
                // only when the user taps continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno16 custom_dialog_view = new DialogInfoClases6Nivel2Entreno16(MainActivity9.this);

            }
        });

        // Ruta del ejercicio

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        // Imagen de la clase
        ImageView currentImage = (ImageView) findViewById(R.id.image);
        currentImage.setImageResource(R.drawable.clases_06);

        // Titulo del Ejercicio
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // GifImageView

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF asset is read into memory before it is passed to the view. If reading
            // fails, the view is left without an animation and the exercise goes on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin gif si no se puede leer el asset
        }

        // These final copies are captured by the info listener and sent as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Icono ejercicio
        ImageView currentEjercicio = (ImageView) findViewById(R.id.ejer9);
        currentEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejerciInfo = (LinearLayout) findViewById(R.id.info);
        ejerciInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from running out while the detail screen is in
                // front. On return, the user must tap continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This value drives the initial 40,000 ms timer and the progress divisor of 400 (40 × 10).
        duration = Integer.parseInt("40");

        // ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        /**
         * Boton continuar ejercicio
         */

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the timer is running are ignored, so a second timer can only be built
                // after a pause.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The timer resumes from the last ticked value. For example, if the pause came at
                // 23,400 ms, the new timer runs 23.4 seconds and shows 23.
                long millisUntilFinished = timeRemaining;

                // The old timer is cancelled so that only one timer can write to the text and the
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds divided by duration × 10. With 40 seconds
                            // the divisor is 400, so 40,000 ms gives 100, 20,000 ms gives 50, and
                            // anything under 400 ms gives 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself from inside its own tick. This is the only
                            // way a pause actually stops the countdown.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // This guard stops a finish that arrives after a pause or an exit from
                        // moving on to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        /**
         * Boton pausar ejercicio
         */

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the navigation controls, pause keeps the timer object. Setting the
                    // flag lets the next tick, within about 100 ms, cancel the timer and keep
                    // timeRemaining for the resume.
                    gifImageView.stopAnimation();

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }

                    isPaused = true;
                }
            });

        /**
         * Boton Anterior
         */

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    // Both flags are set before leaving, so no pending timer callback can call
                    // onCountdownFinish after this activity has finished.
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String exercise = ejercicioName;
                        String text = getResources().getString(R.string.pausa);
                        // The spoken cue is the pause string followed by this exercise's name. The
                        // next button and a natural finish use ejercicioNext instead.
                        ttsManager.initQueue(text + exercise);
                    }

                    Intent myIntent = new Intent(MainActivity9.this,
                            Pause_9.class);
                    startActivity(myIntent);
                    // With a zero transition the pause screen replaces this one without animation.
                    // finish() removes this activity from the back stack, so back does not return
                    // here.
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

        /**
         * Boton siguiente
         */
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String exercise = ejercicioNext;
                        String text = getResources().getString(R.string.pausa);
                        ttsManager.initQueue(text + exercise);
                    }

                    // The next button goes to the same pause screen that the countdown opens when
                    // it ends, so skipping and finishing lead to the same place.
                    Intent myIntent = new Intent(MainActivity9.this,
                            Pause_10.class);
                    startActivity(myIntent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

        /**
         * Boton cerrar ejercicio
         */

        ImageView cerrarEjercicio = (ImageView) findViewById(R.id.buttonClose);
        cerrarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows the dialog itself, so the returned
                // instance is not needed.
                DialogCerrarRutina custom_dialog_view = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * Boton compartir ejercicio
         */

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The store link is sent as plain text through the system chooser. The exercise
                // stays paused until continue is tapped.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /**
         * Ejecutar temporizador
         */

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the listeners are registered. The listeners only use it
        // when clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds × 1000 gives 40,000 ms, with a tick every 100 ms.
        long millisUntilFinished = duration * 1000;

        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        /**
         * Anuncio
         */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();


        // A new interstitial is requested after each one closes, so one can load before the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, whether or not isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the activity, and it pauses the countdown
        // while the dialog is shown.
        DialogCerrarRutina custom_dialog_view = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can arrive up to 100 ms before the end, so the bar is set to 0 here and
        // not left to the tick formula.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String exercise = ejercicioNext;
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + exercise);
        }

        Intent myIntent = new Intent(MainActivity9.this,
                Pause_10.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Each banner and interstitial request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The timer is cancelled so that no tick or finish callback touches views or starts
        // activities after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Solicitar un nuevo anuncio
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Dialog salir entreno
     */

    private class DialogCerrarRutina {
        /**
         * Building this object builds and shows the exit dialog. None of its buttons resumes the
         * countdown; that is left to the continue button.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touching outside it or pressing back leaves isPaused set,
            // just like the close and continue buttons do.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The plan screen then starts fresh, the interstitial is
                    // shown, and isCanceled blocks any late timer callback.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel2Entreno16.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Continue only closes the dialog. The exercise stays paused until the screen's
            // continue button builds a new timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
