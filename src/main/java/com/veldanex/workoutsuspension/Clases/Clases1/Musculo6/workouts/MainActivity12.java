/*
 * Runs one timed exercise of a workout sequence: it shows the exercise's name and animation and
 * counts down 40 seconds on a text label and a progress bar. Pausing works through the shared
 * isPaused and isCanceled flags: any tick that sees a flag set cancels the timer, and the continue
 * button starts a new timer from the saved timeRemaining. When the countdown ends, or the right
 * arrow is tapped, the screen moves to the Pause_13 screen; the left arrow moves to Pause_12.
 * Optional whistle and spoken cues depend on the "pito" and "voz" preferences, and a bottom ad
 * banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the whole timer state in fields that the click listeners, the two timer objects and the
 * lifecycle methods all read and write.
 */
public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets both the total countdown time and the divisor that turns
     * milliseconds into progress.
     */
    private int duration;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private GifImageView gifImageView;
    private TTSManager ttsManager;
    private boolean isPaused = false;
    /**
     * Only the most recent timer is kept here, so resuming must cancel it before replacing it, and
     * onDestroy can stop it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Last millisecond count seen by a tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the state first, so a recreated activity does not start with flags left from an
        // earlier run.
        ttsManager = null;
        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //ejercicio y gif y video y ImageView
        ejercicioName = this.getResources().getString(R.string.z56);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z56);
        ejercicioGif = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";
        ejercicioNext = this.getResources().getString(R.string.z38);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the animation from the app assets into a byte array. If reading fails, the error
        // is ignored and the view simply shows no animation.
        try{
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex){}

        // Final copies let the anonymous listener below pass the exercise details on to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView8 = findViewById(R.id.ejer12);
        imageView8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v12) {
                // Opening the detail screen only sets the pause flag, so the next tick cancels the
                // timer and the user has to press continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, which gives totalMillis of 40000 further down.
        duration = Integer.parseInt("40");

        ImageView imageViewDialog = findViewById(R.id.buttonInfoClases);
        imageViewDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM6NoEquip myDiag = new DialogInfoClasesM6NoEquip(MainActivity12.this);
            }
        });

        // The banner is looked up here, before setUpBottomBanner runs, because that method loads
        // the ad straight into this view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar1 = findViewById(R.id.continuar);
        continuar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only makes sense after a pause; without this check a second tap would
                // start a second timer in parallel.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled= false;
                // Cancels the old timer so that only one countdown is driving the label and the
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same scale as the first timer: with duration 40, 20000 ms left gives
                            // 20000 / 400 = 50.
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador cuando está en pausa
                        }
                    }
                    public void onFinish() {
                        // A timer that was paused or cancelled must not move on to the next
                        // screen, even if it runs out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, so it already exists by the
                    // time any click can happen.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Pausing only stops the animation and sets the flag; the running timer cancels
                // itself on its next tick, and timeRemaining keeps the last value it saw.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still pending cancels the timer and cannot
                // trigger onCountdownFinish before finish() takes effect.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String prox = ejercicioName;
                    // Announces the pause followed by this same exercise's name, because the left
                    // arrow goes back to the Pause_12 screen.
                    ttsManager.initQueue(pausa + prox);
                }
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                // A zero transition makes the switch between exercise and pause screens happen
                // without animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward follows the same path as a normal finish, but without the
                // whistle: it speaks the next exercise's name and opens Pause_13.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String prox = ejercicioNext;
                    ttsManager.initQueue(pausa + prox);
                }
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cuadro de dialogo con mensaje para saber si se sale o no de la rutina
        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused local variable is
                // enough to open it.
                DialogCerrarRutina myDiag = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir enlace a la app
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Utilizamos un progress bar como temporizador
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn flipped as the progress drops from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializamos text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Se usa el cronometro de CountDownTimer propio donde se puede pausar y segirlo sin problema y se convierte a segundos

        long totalMillis = 1000*duration;

        // The countdown ticks every 100 ms, so the seconds label and the bar update several times
        // per second while they run.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left: 39950 ms is shown as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales the time left to 0–100: 40000 / (10 * 40) = 100 at the start, and it
                    // reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador cuando está en pausa
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation starts again whenever the activity becomes visible and stops in onStop, so
        // it does not run off-screen.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        DialogCerrarRutina myDiag = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs only from a timer's onFinish after the pause and cancel flags have been checked. It
     * empties the bar, plays the optional cues and hands over to the pause screen before the next
     * exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both preferences default to true, so the sound and the voice play until the user turns
        // them off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent i = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Closing this activity keeps exercise screens from piling up on the back stack as the
        // workout moves on.
        finish();
    }
    /*
     * AD OPTIONS
     */

    private AdView mBottomBanner;
    /**
     * Declared down here but set in onCreate and by the navigation buttons; it marks a timer that
     * must not advance the workout any more.
     */
    private boolean isCanceled;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, loads it into the bottom
     * banner and attaches a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Null checks keep the lifecycle calls from failing if the banner view was not found.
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
        // Stops the countdown, so a timer left running cannot open the next screen after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Confirmation dialog for leaving the routine; it is built and shown entirely in its
     * constructor, so creating one is enough to show it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            // Crear el objeto Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it; the routine
            // stays paused until continue is pressed on the main screen.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Establecer el diseño en el diálogo emergente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Agregar listener de clics al botón de cerrar
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Agregar listener de clics al botón de salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as cancelled before leaving, so a tick still pending stops
                    // it instead of moving on to the pause screen.
                    isCanceled=true;
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    dialog.dismiss();
                    finish();
                }
            });
            // Agregar listener de clics al botón de continuar con la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the timer stays paused until the main screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            // Mostrar el diálogo emergente
            dialog.show();
        }
    }
}
