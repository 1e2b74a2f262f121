/*
 * Runs a 55-second rest countdown before a suspension exercise, showing that exercise's title,
 * looping GIF and a shrinking progress bar, then opens MainActivity8 when the time runs out. The
 * buttons and the timer callbacks share the isPaused and isCanceled flags. Buttons set these flags
 * to pause or to leave, and each tick and finish checks them before touching the views or moving
 * on. The continue button builds a fresh timer from timeRemaining, which is the value kept by the
 * last active tick. Whistle and spoken cues are gated by the "pito" and "voz" preferences. A
 * bottom banner and an interstitial ad load alongside, and the interstitial is shown when the user
 * quits through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in whole seconds. It also serves as the divisor base when remaining
     * milliseconds are turned into progress.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Spoken when moving back to the previous exercise. The next four fields describe the exercise
     * that follows this pause.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick and finish. isPaused halts the current countdown and lets continue
     * resume it. isCanceled marks the screen as being left.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Reassigned each time the countdown resumes, so it refers to the most recently started timer.
     * onDestroy cancels that timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last active tick; continue restarts from this value. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Mostrar informacion clase
        ImageView btnInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the next tick cancels the countdown while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(Pause_8.this);
            }
        });

        //VARIABLES EJERCICIO ACTUAL
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc =  getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        //SET GIFIMAGEVIEW
        final TextView mtitulo =  (TextView) findViewById(R.id.titulo);
        mtitulo.setText(ejercicioName);
        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // The asset is read fully into a byte array and handed to the view as raw bytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView icono =  (ImageView) findViewById(R.id.ejer8);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );
        final ImageView mImage = (ImageView) findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_06);

        //BOTON INFORMACION
        LinearLayout btninfo = (LinearLayout) findViewById(R.id.info);
            btninfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Pauses before opening the detail screen. After the user returns, the
                    // countdown stays stopped until the continue button is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    final String titulo = ejercicioName;
                    final String desc = ejercicioDesc;
                    final String gif = ejercicioGif;
                    final String video = ejercicioVideo;
                    Intent myIntent = new Intent(Pause_8.this, DetailActivityClases.class);
                    myIntent.putExtra("titulo", titulo);
                    myIntent.putExtra("desc", desc);
                    myIntent.putExtra("gif", gif);
                    myIntent.putExtra("video", video);
                    startActivity(myIntent);
                }
            });

        //Instanciar bannerView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Texto preparate
        final TextView mtextPausa =  (TextView) findViewById(R.id.textPausa);
        mtextPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "55"; //Duración de la cuenta atrás en segundos
        // Parsing "55" gives duration 55, so millisInFuture below is 55 * 1000 = 55000.
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar drains toward the opposite end from its normal fill
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //SET TTS
        ttsManager = new TTSManager();
        // Initialised here so the finish and button handlers can queue speech through ttsManager
        // later.
        ttsManager.init(this);

        long millisInFuture = duration * 1000 ;
        // Ticks every 100 ms, so the text and bar update about ten times a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100){
            public void onTick(long millisUntilFinished){
                // Pausing works through these flags. The next tick sees them and cancels from
                // inside. timeRemaining is only updated while running, so it keeps the value from
                // the last active tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 55 the divisor is 550. 55000 ms left gives 100, 27500 ms gives
                    // 50, and the value reaches 0 at the end. The text shows 27500 / 1000 = 27,
                    // because integer division drops the fraction.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }
            public void onFinish(){
                // Keeps a paused, skipped or quit screen from whistling, speaking or opening the
                // next exercise.
                if (isPaused || isCanceled) return;
                //Notificacion
                if (sharedPref.getBoolean("pito", true)) {
                    // Plays only when the "pito" preference is true, and a missing preference
                    // counts as true.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the upcoming exercise when the "voz" preference is true, which is
                    // also its default.
                    ttsManager.initQueue(text);
                }

                //PROGRESS BAR
                progressBar.setProgress(0);
                //Relaunch the activity here (or launch a new activity)
                Intent newScreen = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(newScreen);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR
        ImageView btnclose =  (ImageView) findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the quit confirmation and pauses the countdown behind it.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView btnShare =  (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView btncontinuar = (ImageView) findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a tap while the countdown is running never starts a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //Continue with the timer
                gifImageView.startAnimation();
                // Both flags are cleared, so the new timer's ticks are not cancelled straight
                // away.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last active tick. For example, a pause at 27500 ms resumes
                // showing 27 and progress 50, because progress is still divided by the full
                // duration.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so only one countdown
                    // drives the views.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, but counts down from the
                // remaining time instead of the full 55 seconds.
                countDownTimer = new CountDownTimer(millisInFuture, 100){
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    public void onFinish(){
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Notificacion
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        //PROGRESS BAR
                        progressBar.setProgress(0);
                        //Relaunch the activity here (or launch a new activity)
                        Intent newScreen = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(newScreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The countdown actually stops at the next tick, and
                // timeRemaining keeps its value from before that tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    // Speaks the pause cue if "voz" allows it, as with the other spoken cues.
                    ttsManager.initQueue(text);
                }
            }
        });


        //BOTON ANTERIOR
        ImageView btnanterior = (ImageView) findViewById(R.id.left);
        btnanterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the running timer from ticking again or opening the
                // next exercise after this screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name from ejercicio0Name, then opens
                    // MainActivity7.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        //Boton siguiente
        ImageView btnsiguiente = (ImageView) findViewById(R.id.right);
        btnsiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping the rest also cancels the timer through the flags. It then goes
                // straight to the screen the countdown would have opened.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text =ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load, so an ad can be ready before the user quits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the screen is visible and is stopped again in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It pauses and asks for
        // confirmation through the same dialog as the close button.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /******************************************************************
     * INICIO ADMOD
     ******************************************************************/

    //SETUP BottomBanner
    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
            // Forwards the activity's resume and pause to the banner view.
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
        if (countDownTimer != null) {
            // Cancelling here stops a pending countdown from later finishing and opening the
            // exercise screen after this activity is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //ADMOB INTERSTICIAL
    private void requestNewInterstitial() {
        // Builds the same test-device request as the banner and loads it into the single
        // interstitial instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /******************************************************************
     * FIN ADMOD
     ******************************************************************/

    /******************************************************************
     * INICIO Dialog Cerrar rutina
     ******************************************************************/

    private class DialogCerrarRutina {

        /**
         * The close icon and continue button only dismiss the dialog, so the countdown stays
         * paused until the screen's continue button is pressed. Salir quits the workout.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own content drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //boton cerrar
            final ImageView btnCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Finishes this task's activities of the same affinity and opens
                    // Clase6Nivel3Entreno5. It then shows the interstitial and sets isCanceled so
                    // the timer does nothing more.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}
