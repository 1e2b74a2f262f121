/*
 * Runs one timed exercise: it shows the exercise name, a GIF read from the app's assets and a
 * 45-second countdown with a number and a progress bar, and speaks cues by text-to-speech when the
 * "voz" preference is on. The click handlers and the timers share isPaused, isCanceled,
 * timeRemaining and countDownTimer. Pausing only sets a flag. The running timer sees it on its
 * next tick and cancels itself, and continue later starts a new timer from the saved
 * timeRemaining. Going back, going forward or reaching zero finishes this activity and opens a
 * pause screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the length of the first timer and is the base of the
     * divisor that turns remaining milliseconds into a percentage.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Assigned near the end of onCreate. The click handlers that use it can only run after
     * onCreate returns, so it is set by the time any of them speaks.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by info, pause, share, close, back and forward. While it is true, a running timer
     * cancels itself on its next tick and onFinish does nothing. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by back, forward or the exit button of the close dialog,
     * and cleared by continue. Like isPaused, it stops ticks and blocks onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display. Continue starts its new timer
     * from this value. It starts at 0 and only a tick changes it.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Each is set once in onCreate. ejercicioName is spoken when going back, and ejercicioNext
     * when moving forward or when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and the countdown before the info dialog is created. Nothing in
                // this handler resumes them, so resuming is left to the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(MainActivity13.this);
            }
        });

        // The name and description come from string resources, the GIF value is an asset file
        // name, and the video value is handed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView imgclase = findViewById(R.id.image);
        imgclase.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // can't be opened or read, the IOException is swallowed, the view gets no bytes, and the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}



        // Final local copies of the values set above, captured by the detail-screen listener
        // below.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise data to the detail screen under the keys titulo, desc, gif
                // and video. The countdown remains paused when the user returns.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" switch for spoken cues and the "pito" switch for the
        // whistle. Every read uses true as the default, so both are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45"); // duración del ejercicio en segundos
        // BANNER INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /*  BOTON CONTINUAR  */
        ImageView conti = findViewById(R.id.continuar);
        conti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless the screen is paused, so pressing it while the countdown runs
                // neither restarts the timer nor repeats the spoken cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // marcar el CountDownTimer como activo
                // Copied before the new timer starts, because that timer's ticks overwrite
                // timeRemaining.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press starts a new timer from the saved timeRemaining. The held timer is
                // cancelled first, so only one timer updates the display and calls
                // onCountdownFinish.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 44999 ms shows 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of the full 45 seconds still left. The divisor is 45 * 10 =
                            // 450, so 45000 ms gives 100 and 22500 ms gives 50. Integer division
                            // truncates, so anything under 450 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The exercise only ends while neither flag is set, so a timer stopped by
                        // pause or by leaving never calls onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });


        /* BOTON PAUSA */
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing doesn't cancel the timer directly. The timer cancels itself on its next
                // tick, and timeRemaining keeps the value of the tick before that.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });


        /* BOTON ATRAS */
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Marcar el CountDownTimer como pausado
                // Both flags stop the running timer and block its onFinish, so the countdown can't
                // open Pause_14 after this screen has already moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String messageAprende = getResources().getString(R.string.pausa);
                    String messageEjercicio = ejercicioName;
                    ttsManager.initQueue(messageAprende + messageEjercicio); // concatenar los mensajes en una sola llamada a initQueue
                }
                // Back goes to Pause_13 and forward goes to Pause_14. finish() removes this
                // exercise screen from the back stack, and the zero transition swaps the screens
                // without animation.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*  BOTON ADELANTE  */
        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Marcar el CountDownTimer como pausado
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String messageAprende = getResources().getString(R.string.pausa);
                    // Forward announces the next exercise, with the same message onCountdownFinish
                    // speaks.
                    String messageEjercicio = ejercicioNext;
                    ttsManager.initQueue(messageAprende + messageEjercicio); // concatenar los mensajes en una sola llamada a initQueue
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*  BOTON CERRAR  */
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the dialog without exiting leaves the screen paused until continue is
                // pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        /*  BOTON COMPARTIR  */
        ImageView compatir = findViewById(R.id.buttonShare);
        compatir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The countdown is
                // paused first and stays paused on return.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar draws from the opposite end as its progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the first timer is created, so onCountdownFinish can speak through
        // it.
        ttsManager.init(MainActivity13.this);
        // 45 * 1000 = 45000, computed as an int and widened to long.
        final long initialTime = duration * 1000; // Convertir la duración de segundos a milisegundos
        // The first countdown starts as soon as the screen is created. Continue replaces it with a
        // new timer built the same way.
        countDownTimer = new CountDownTimer(initialTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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

    }
    // Volver a mostrar el GIF cuando la actividad vuelve a estar en primer plano
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while isPaused is true. After returning from the
        // detail or share screen, the GIF moves while the countdown stays paused.
        gifImageView.startAnimation();
    }

    // Pausar la animación del GIF cuando la actividad está en segundo plano
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key opens the exit dialog and pauses instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown as soon as the constructor runs, so callers create it only for
     * that effect. Its buttons act on the outer activity's isCanceled, finishAffinity and
     * startActivity.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it. This has the same effect as the
            // close icon and the continue button: the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer's ticks and its onFinish. finishAffinity closes
                    // this activity and the activities below it in the task that share its
                    // affinity, and then the plan screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * This runs when a countdown reaches zero. It announces the next exercise and opens the same
     * Pause_14 screen that the forward button opens.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar above 0. A tick at 900 ms, for example, shows 900 / 450
        // = 2.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String messageAprende = getResources().getString(R.string.pausa);
            String messageEjercicio = ejercicioNext;
            ttsManager.initQueue(messageAprende + messageEjercicio); // concatenar los mensajes en una sola llamada a initQueue
        }
        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }
    
    /**
     * Builds one banner request that marks DEVICE_ID as a test device and loads it. Both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        };
        mBottomBanner.setAdListener(adListener);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner, so the ad view follows the
        // screen's foreground state.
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
        // Cancels a timer that may still be counting, so it stops once the screen is destroyed,
        // even if back or forward was never pressed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
