/*
 * Runs a 65-second rest screen and then opens MainActivity14. It shows the exercise GIF, a banner
 * ad, and buttons for info, share, pause, continue, previous, next and quit. One CountDownTimer at
 * a time counts down in 100 ms steps, refreshing the seconds text, the progress bar and
 * timeRemaining. The listeners and the quit dialog never stop the timer directly: they set
 * isPaused or isCanceled, and the timer cancels itself at its next tick. Continue builds a
 * replacement timer from timeRemaining. An unflagged finish plays the whistle and speaks the
 * exercise name when the "pito" and "voz" preferences allow, then opens MainActivity14 with
 * finishAffinity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    //Progressbar
    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Passed to the ad request as its test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;

    /**
     * The initializer block sets this to null, which is already the default for a field. onCreate
     * creates and initializes the manager that is actually used.
     */
    private TTSManager ttsManager;
    {
        ttsManager = null;
    }

    /**
     * Raised by every control that stops or leaves the countdown; only continue lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a finished countdown must not open MainActivity14.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by an unflagged tick, and the length continue gives its new
     * timer. It is 0 if a pause comes before the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses while the info dialog is open. Closing the dialog does not resume the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(Pause_14.this);

            }}); //buttonDialog

        // Both names read the same resource here: ejercicio0Name is announced by the previous
        // button, and ejercicioName by next and at finish.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // IOUtils reads the asset stream fully into a byte array. If it fails, the empty catch
            // leaves the GIF view without content.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView iconoEjercicios = (ImageView) findViewById(R.id.ejer14);
        iconoEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon with the red color resource. SRC_IN keeps only the icon's shape.
        iconoEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_07);

        // Final locals capture the exercise details for the info listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown, and it stays paused after returning.
                // onStart only restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_14.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Inicialiar el objeto ProgressBar y TextView
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds.
        duration = Integer.parseInt("65");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it empties toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be initialized before the timer, because onFinish and the controls queue speech
        // through it.
        ttsManager.init(this);

        // 65 * 1000 = 65000 ms for the first countdown.
        int durationMillis = duration * 1000;
        // A pause or cancel flag makes the next tick cancel the timer. The 100 ms tick interval
        // means the display and progress can lag a pause by up to one tick.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors to whole seconds, so 12500 ms shows 12.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining milliseconds to 0 to 100 by dividing by 650: 65000 gives
                    // 100, 13000 gives 20, and below 650 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unflagged ticks write this, so it freezes at the value from just before
                    // a pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // This runs only if no tick has seen a pause or cancel flag, since a flagged tick
            // cancels the timer first. finishAffinity closes this screen and any below it in the
            // task, so back from MainActivity14 does not return here.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences default to true when no value has been stored.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar before the screen changes.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quit dialog and pauses. Closing the dialog without leaving keeps the
                // countdown paused.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the share chooser closes.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            } }); //btnShare

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Clearing both flags before the new timer starts keeps its first tick from
                // cancelling it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reiniciar el CountDownTimer con el tiempo restante y la actualización de la ProgressBar
                long millisInFuture = timeRemaining;
                // The old timer may not have had a tick since the pause, so it is cancelled
                // explicitly.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still scaled against the full 65 seconds: resuming with 6500 ms left
                            // shows 10, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // A flag set after the last tick still blocks the navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }});

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Takes effect at the next tick, when the timer cancels itself. The voice
                // announcement is queued at once.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }});

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel flag is set so the running timer stops at its next tick instead of
                // launching MainActivity14 after this screen has finished. The same applies to the
                // right button.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // MainActivity13 is the screen before this one. finish closes only this screen.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Opens the exercise at once instead of waiting for the countdown.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }}); //right
    }//onCreate
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to visibility, including after the detail screen. The countdown is
        // left as it was.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops while hidden. A running timer keeps ticking unless a flag is set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the quit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is sent as the test device in the request. Neither listener callback does
        // anything.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }});

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner.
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
        // Stops a running timer so it cannot call back into the destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The constructor both builds and shows the dialog, so creating an instance is the whole
         * call.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses it like the close and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The close icon only dismisses, like continue.
                    dialog.dismiss();
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Establecer el indicador isCanceled en true para detener el CountDownTimer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Sends the user to Clase7ActivityNivel_1 once this screen finishes.
                    startActivity(new Intent( getApplicationContext(), Clase7ActivityNivel_1.class ));
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Resuming the countdown still requires the screen's continue button.
                    dialog.dismiss();

                }});

            // Shown immediately from the constructor.
            dialog.show();
        }

    }

}
