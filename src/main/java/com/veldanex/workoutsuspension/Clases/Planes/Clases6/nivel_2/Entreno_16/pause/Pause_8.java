/*
 * Runs a 40-second rest screen before one exercise in a workout sequence, showing that exercise's
 * title, its animated GIF from the app assets and a bottom ad banner. A CountDownTimer ticks every
 * 100 ms to update the seconds label and a progress bar. When it finishes, it plays a whistle and
 * speaks the exercise name if those preferences are on, then opens MainActivity8 and finishes the
 * task's stack. Pausing only sets the shared isPaused flag, so the next tick cancels the timer,
 * and timeRemaining keeps the last remaining time so the continue button can start a fresh timer
 * from there. The side arrows jump to MainActivity7 or MainActivity8, and a close dialog leaves
 * for Clase6Nivel2Entreno16 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used by the finish callbacks and the buttons to
     * speak phrases when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when the user steps back with the left arrow; ejercicioName is the
     * title and the phrase spoken on finish or on the right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Read by every tick and finish callback: while true, the running timer cancels itself on its
     * next tick and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button so a pending timer callback cannot also navigate after
     * the screen has already moved on.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Last remaining time in milliseconds seen by a running tick; it stays 0 until the first tick,
     * so continuing before any tick starts a timer that finishes at once.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        /***
         * InfoButton
         */
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Info icon: stops the GIF and sets the paused flag before building the info dialog, so
        // the countdown halts on its next tick.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View showInfo) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno16 dialogInfoEntreno = new DialogInfoClases6Nivel2Entreno16(Pause_8.this);
            }
        });

        /*
         * Programar Ejercicios
         * $ejercicio0Name
         * $ejercicioName
         * $ejercicioDesc
         * $ejercicioGif
         * $ejercicioVideo
         */

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, opened through the AssetManager below and also passed as an extra to
        // the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        //##################################################################################################################

        /***
         * Programar Titulo
         */
        //Titulo Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //##################################################################################################################


        /*****
         * GIF
         */
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory because the GIF view takes raw bytes; if opening
            // or reading fails, the exception is swallowed and the view is left without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //##################################################################################################################


        /***
         * Image Ejercicio
         */
        ImageView ejer8 = findViewById(R.id.ejer8);
        //Imagen Ejercicios
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //##################################################################################################################

        /**
         * Logo Clase
         */
        imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        //##################################################################################################################

        /**
         * Info Ventana Ejercicio
         */
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives four string extras under the keys titulo, desc, gif
                // and video; pausing first keeps the countdown from running out while that screen
                // is open.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });
        //#################################################################################################################
        /***
         * Inicializar Admob Bottom Banner
         */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //##################################################################################################################

        /***
         * Texto Pausa
         */
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //##################################################################################################################

        /**
         * Timer
         * Temporizador
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; the timer below is built with duration * 1000, so 40 gives 40000
        // ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it is drawn the other way round as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms; the body of this timer is repeated in the continue handler, so any
        // change to the tick or finish logic must be made in both places.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly: the first tick that sees a set flag
                // cancels it, so at most about 100 ms pass before it stops.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 (400 for 40 s), so 40000 ms gives 100 and 20000 ms
                    // gives 50, a percentage of the whole rest.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the time left at the
                    // last unpaused tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a pause or skip that lands in the last interval; without it the
                // screen would still jump to the next exercise.
                if (isPaused || isCanceled) return;

                //Sonido al finalizar el tiempo
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task that share its affinity,
                // so Back from the exercise cannot return to this rest screen.
                finishAffinity();
            }
        }.start();
        //##################################################################################################################

        /***
         * Cerrar Rutina
         */
        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View cerrarRutina) {
                // The dialog shows itself from its constructor; the pause flag stops the countdown
                // while the user decides.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //##################################################################################################################

        /***
         * Share Button
         */
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser, pausing first so the
                // timer does not run out while another app is open.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //##################################################################################################################

        /***
         * Continuar
         */
        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only acts after a pause, so tapping it while the timer runs cannot start a
                // second timer alongside the first.
                if (!isPaused) return;

                //Frase Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String fraseClick = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fraseClick);
                }

                //Iniciar animacion Gif
                gifImageView.startAnimation();
                //cambiar estado Variable paused
                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved remaining time, not the full duration; for example,
                // a pause with 12300 ms left restarts a 12300 ms timer.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has usually already cancelled itself on a paused tick;
                    // cancelling again makes sure only the new one can call back.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not by the remaining time, so
                            // the bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer: skip if paused or cancelled, then
                        // whistle, voice, clear the bar and go to MainActivity8.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //##################################################################################################################

        /**
         * Pausar
         */
        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer sees it and cancels on its next
                // tick, and timeRemaining keeps the time to resume from.
                isPaused = true;
                //Frase Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String fraseClick = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(fraseClick);
                }
            }
        });
        //##################################################################################################################

        /***
         * smallButtons
         */
        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Funciones solo en caso de Clicked
                isPaused = true;
                // Setting both flags makes any pending tick cancel and onFinish return, so the
                // timer cannot start MainActivity8 after this jump back.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioCero = ejercicio0Name;
                    ttsManager.initQueue(ejercicioCero);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is finished, so screens beneath it
                // in the task stay.
                finish();
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Funciones solo en caso de Clicked
                isPaused = true;
                // Same guard as the left arrow, so skipping ahead does not also let the timer open
                // MainActivity8 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //##################################################################################################################

        /***
         * Google Admob
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After the ad is closed, a new one is requested so another is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // First load, started here so an ad may be ready by the time the exit button calls show().
        requestNewInterstitial();
        //##################################################################################################################

    }

    /**
     * GIF Animation
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF animates only while the screen is visible; this restarts
        // it even when the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    //##################################################################################################################

    //Detectar Boton Back
    @Override
    public void onBackPressed() {
        // Does not call the superclass, so Back never leaves directly; it opens the close dialog
        // and pauses the countdown instead.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inicializar Admob Bottom Banner
     */
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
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
    //##################################################################################################################

    /***
     * Admob Bottom Banner Life Cycle
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause so it follows the screen's
        // lifecycle.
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
        // Cancelling here keeps the timer from calling back into a destroyed activity and starting
        // the next exercise.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //##################################################################################################################

    /**
     * Cuadro Cerrar Rutina
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in its constructor, so callers only need to create an
         * instance; being an inner class, it reaches the activity's fields and methods directly.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Imageview Cerrar

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            //Button

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the Continuar button only dismiss the dialog; the
                    // countdown stays paused until the main continue button is used.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit path: finishes the task's activities, opens the workout's overview
                    // screen, shows the interstitial and marks the timer cancelled so no callback
                    // can still navigate.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //##################################################################################################################

    /**
     * Request New Interstitial
     */
    private void requestNewInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads into the single shared interstitial; called once from onCreate and again each time
        // an ad is closed.
        mInterstitialAd.loadAd(interstitialRequest);
    }
    //##################################################################################################################
}
