/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF read from assets, counts down 35 seconds on a label and a progress bar, and then opens the
 * following pause screen. The countdown, the pause and resume buttons, the navigation buttons and
 * the close dialog coordinate through the shared isPaused and isCanceled flags and the
 * timeRemaining value written on each tick. Pausing never stops the timer directly: the next tick
 * sees the flag and cancels it, and resuming builds a new timer from timeRemaining. Spoken cues go
 * through TTSManager and a whistle through SoundPool, each gated by a preference that defaults to
 * on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.DialogInfoClases6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Set once in onCreate. Name, description, GIF and video are handed to the detail screen, and
     * the next exercise name is spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress value, so the bar reaches 100 only
     * at the full duration.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. While true, ticks cancel the running
     * timer and onFinish skips navigation. Only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (previous, next, exit). It blocks tick updates and the
     * finish navigation the same way isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a tick. The resume button uses it as the length
     * of the new timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise. It stays paused after the dialog
                // closes until resume is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(MainActivity12.this);
            }
        });

        ejercicioName=getResources().getString(R.string.z74);
        ejercicioDesc =getResources().getString(R.string.Desc_z74);
        // Asset file name, read below into the GIF view and also passed to the detail screen.
        ejercicioGif = "z74.gif";
        ejercicioVideo="RbeZLKiAk50";
        ejercicioNext=getResources().getString(R.string.z45);

        ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_06);

        TextView ejer = findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset cannot be opened, the view is simply
        // left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejerciciodesc = findViewById(R.id.ejer12);
        ejerciciodesc.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Leaving for the detail screen pauses the countdown the same way the pause button
                // does.
                Intent IntentDetail = new Intent(MainActivity12.this, DetailActivityClases.class);
                IntentDetail.putExtra("titulo", titu);
                IntentDetail.putExtra("desc", des);
                IntentDetail.putExtra("gif", g);
                IntentDetail.putExtra("video", v);
                startActivity(IntentDetail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives a 35000 ms timer and a progress divisor of 350.
        duration = Integer.parseInt("35");

        // Banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Botón para reanudar el temporizador
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a running timer is never replaced or
                // restarted.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A timer paused by its own tick has already cancelled itself. This cancel covers
                // a timer that had not ticked yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed countdown starts from the last ticked remaining time, not the full
                // duration, so pausing and resuming keeps the elapsed part. Each tap builds a new
                // timer and cancels the one started before it.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds to 0–100. For example, 17500 / (35 * 10)
                            // = 50, and a full 35000 gives 100.
                            int val = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The first tick after a pause or exit stops the timer, so at most one
                            // 100 ms interval passes before it stops.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that finishes while paused or leaving must not open the pause
                        // screen a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voice preference defaults to true when it has never been set.
                if(sharedPref.getBoolean("voz", true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        // Botón para pausar el temporizador
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the last running tick.
                isPaused = true;
            }
        });

        // Botón (anterior) para navegar a pausa
        ImageView pausaAnte = findViewById(R.id.left);
        pausaAnte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so a pending tick cancels the timer and onFinish cannot also
                // navigate to Pause_13.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name rather than the next one.
                    String ejercicioAnt = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioAnt);
                }
                Intent navega = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(navega);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so the back button from the pause screen does not
                // return to a stale timer.
                finish();

            }
        });

        // Botón (siguiente) para navegar a pausa
        ImageView pausaNext = findViewById(R.id.right);
        pausaNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity12.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                // Skipping forward opens the same pause screen as a countdown that runs out
                // normally.
                Intent navega = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(navega);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Botón cerrar: muestra el diálogo para salir de la rutina
        ImageView d_cerrar_clase = findViewById(R.id.buttonClose);
        d_cerrar_clase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The exercise is paused
                // while it is open.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store link as plain text through the system chooser. This also
                // pauses the exercise.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Configuración de progressBar
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it empties from the opposite side as the value
        // falls from 100 to 0.
        progressBar.setRotation(180);

        // Configuración de TextView
        textView = findViewById(R.id.timer);

        // Comunicarse con TTSManager para la salida de audio
        ttsManager = new TTSManager();
        // Initialised before any click can run, because the resume, pause and navigation handlers
        // call initQueue.
        ttsManager.init(this);

        // Countdown timer y actualización de textView y progressBar
        long millisInFuture = (long) duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The initial timer runs the full duration with 100 ms ticks. Its tick and finish logic
        // matches the timer built by the resume button.
        countDownTimer = new CountDownTimer(millisInFuture,100){
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows "34" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int val = (int) (millisUntilFinished / (Integer.valueOf(duration * 10)));
                    progressBar.setProgress(val);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, for example on return from the
        // detail screen. This happens even while isPaused stays true.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Aviso al presionar el Botón BACK
    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it pauses and asks before leaving instead of leaving
        // at once.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método que se llama cuando se termina la cuenta regresiva
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, so the bar is cleared explicitly on
        // finish.
        progressBar.setProgress(0);
        // The whistle preference defaults to on, like the voice preference.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        // A normal finish leads to Pause_13, the same screen the next button opens.
        Intent navega = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(navega);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as an AdMob test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both ad callbacks are empty, so ad loading and closing do not change the exercise state.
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
        // Forwards lifecycle changes to the banner, as the AdView API expects. onPause and
        // onDestroy do the same.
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
        // Stops further ticks once the activity is destroyed, so callbacks do not touch views of a
        // finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Plain dialog with no title and a transparent window background, so the custom layout
            // supplies all visible framing.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as cancelled so a tick or finish callback still pending
                    // cannot open a pause screen.
                    isCanceled = true;
                    // Navegación a la pantalla del entreno
                    dialog.dismiss();
                    // Closes the whole task stack of this affinity before opening the training
                    // plan screen, so back does not return into the routine.
                    finishAffinity();
                    Intent cerrarRut = new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class);
                    startActivity(cerrarRut);
                }
            });

            // Continue only dismisses the dialog. The countdown stays paused until the resume
            // button is tapped.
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
