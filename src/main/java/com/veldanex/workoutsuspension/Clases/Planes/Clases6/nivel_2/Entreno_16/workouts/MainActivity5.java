/*
 * Runs one timed exercise step of a workout: it shows the exercise title and its looping GIF from
 * assets, and runs a 40-second countdown with a progress bar. It speaks cues by text-to-speech and
 * whistles at the end when the stored "voz" and "pito" preferences allow. The isPaused and
 * isCanceled flags link the buttons to the timer: pause, info, detail, share, close and back set
 * isPaused so the next tick cancels the timer, and continue builds a new timer from the saved
 * timeRemaining. When the countdown ends or the right margin is tapped, the activity opens Pause_6
 * and finishes; the left margin opens Pause_5 instead. A bottom banner and an interstitial ad are
 * loaded, and the interstitial is shown when the user exits through the close dialog.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    //CUENTA ATRAS
    private ProgressBar progressBar;
    /**
     * Shows the remaining whole seconds; assigned late in onCreate, after the listeners that refer
     * to it are registered.
     */
    private TextView textView;
    /**
     * Created and initialised near the end of onCreate; every click handler that speaks uses it,
     * so speech relies on onCreate having run to the end.
     */
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left at the last running tick; continue starts its new timer from this value,
     * so a pause resumes from the last tick rather than the exact tap.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used both for the first timer and to scale the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Read by each tick, which cancels the timer when true, and by continue, which ignores taps
     * unless it is true.
     */
    private boolean isPaused = false;
    /**
     * One timer is meant to be live; continue cancels the old one before replacing it, and
     * onDestroy cancels whichever is current.
     */
    private CountDownTimer timer;
    /**
     * Set when leaving through a margin button or the close dialog's exit, so a late tick or
     * onFinish does nothing and cannot trigger onCountdownFinish's navigation a second time.
     */
    private boolean isCanceled = false;
    //GIF
    private GifImageView gifImageView;
    /**
     * Exercise strings filled in onCreate; ejercicioNext is the name spoken when moving on to the
     * following step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    //ADS
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Requested once in onCreate and again after every close, so one is loaded for the next exit.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Builds the screen and wires each button to the shared flags, then starts the first countdown
     * and loads the ads; the views and TTS manager the handlers use are all assigned before
     * onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // para dejar la orientacion en vertical
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog freezes the GIF and pauses the countdown; resuming is left to
        // the continue button.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno16 dialog = new DialogInfoClases6Nivel2Entreno16(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name opened below; ejercicioVideo is passed unchanged to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);



        //IMG FIT
        ImageView imageFit = findViewById(R.id.image);
        imageFit.setImageResource(R.drawable.clases_06);
        //TEXTO
        TextView textoNom = findViewById(R.id.titulo);
        textoNom.setText(ejercicioName);
        //GIFMAGEN
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //CONVERTIR ASSETS IN BYTES
        byte[] bytes = null;
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened or
        // read, the exception is swallowed and the view shows no animation.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //ICONO margen izq
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        //LAYOUT clickable
        LinearLayout layoutSelect = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses and opens the detail screen with title, desc, gif and video
        // extras.
        layoutSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        /**CUENTA ATRAS**/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 40 seconds parsed from a string, giving a first timer of 40000 ms.
        String dur = "40";
        duration = Integer.parseInt(dur);

        /**ANUNCIOS BANNER**/
        // load Bottom Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Start loading the ad in the background.
        setUpBottomBanner();

        //Button CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only after a pause; a tap while running does nothing, which keeps two
                // timers from counting at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, paused at 23450 ms left, the new timer counts down 23450 ms with a
                // tick every 100 ms.
                long timeToCount = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeToCount, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause or exit does not stop the timer directly; the first tick that
                        // sees either flag cancels it, leaving timeRemaining at the previous
                        // tick's value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // actualizar TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // actualizar progreso
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            // Progress is the remaining time as a share of the duration: with
                            // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 1000 ms gives 2.
                            progressBar.setProgress(progress);
                            // almacenar tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // A finish arriving after a pause or exit is dropped so the next screen is
                        // not opened while paused or after leaving.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // decir "continuar" al reanudar
                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.sn_weiter);
                    // Speaks the resume cue; "voz" counts as on when it has never been stored.
                    ttsManager.initQueue(text);
                }
            }
        });
        //Button PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer cancels itself at its next tick, within
        // about 100 ms.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        /** MARGEN LEFT **/
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before navigating so the old timer stops and its onFinish
                // stays silent after finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa+next);
                }
                // The left margin goes to Pause_5 announcing this exercise's own name, while the
                // right margin goes to Pause_6 with the next exercise's name.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Passing zero for both animations makes the swap to the pause screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /** MARGEN RIGHT **/
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Button atrás no cerramos, cuadro Dialogo 2 botones
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close and back both open the two-button dialog and pause; the activity stays
                // open unless the dialog's exit button is used.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button SHARE App
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // Inicializar ProgressBar y TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain clockwise as progress falls.
        progressBar.setRotation(180); // para que vaya en sentido del reloj
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTSManager (texto a voz)
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicializar CountdownTimer
        long timeToCount = duration * 1000;
        timer = new CountDownTimer(timeToCount, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // actualizar TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // actualizar progreso
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // almacenar tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        /**
         * ANUNCIOS INTERSTITIAL
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit is set before the first load request below.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each close of the interstitial requests a new one, so the next exit has an ad loading or
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, even while the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses and asks through the same dialog as the
        // close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);     // atras no cerramos, cuadro Dialogo 2 btn
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that found neither flag set; it resets the bar, whistles if
     * "pito" is on, announces the next exercise if "voz" is on, then opens Pause_6 and finishes so
     * this step leaves the back stack.
     */
    private void onCountdownFinish() {
        // finalizar secuencia actual
        progressBar.setProgress(0);
        // pitido fin de temporizador al finalizar ejercicio
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // decir proximo ejercicio al finalizar ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next);
        }

        // iniciar siguiente ejercicio

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //ANUNCIOS
    private void setUpBottomBanner() {

        // Banner request marking DEVICE_ID as a test device; the listener's callbacks are empty.
        AdRequest adRequest2 =
                new AdRequest.Builder()
                        // Check the LogCat to get your test device ID
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest2);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    // Resume Banner Ad ANUNCIOS
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the lifecycle calls if the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause Banner Ad ANUNCIOS
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy Banner Ad ANUNCIOS
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //ANUNCIO INTERSTTIAL
    private void requestNewInterstitial() {
        // A fresh request is built for each interstitial load.
        AdRequest adRequest3 =
                new AdRequest.Builder()
                        // Check the LogCat to get your test device ID
                        .addTestDevice(DEVICE_ID)
                        .build();

        mInterstitialAd.loadAd(adRequest3);
    }

    /**  classe de Dialog con 2 botones en layout
     *      **/
    private class DialogCerrarRutina {

        /**
         * Builds and shows the confirmation dialog when constructed, so callers keep no reference;
         * the cross and continue both only dismiss, leaving the countdown paused until the
         * screen's continue button is used.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and taps outside the dialog can also dismiss it, with the same paused result.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));   //fondo transparente en dialog
            // incluir el layout en dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // declarar los recursent
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // cerrar dialogo click listener
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit clears this task's activities, opens the workout's plan screen, shows the
            // interstitial and marks the step canceled so any pending tick or finish does nothing.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
}
