/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a GIF from assets,
 * counts down 40 seconds with a number and a progress bar, then moves on to the Pause_11 screen.
 * The countdown is a CountDownTimer ticking every 100 ms whose callbacks check the shared isPaused
 * and isCanceled flags: setting either stops it at its next tick. timeRemaining keeps the last
 * time shown so the continue control can start a fresh timer from there. The side arrows jump to
 * Pause_10 or Pause_11, the close control and back key open an exit dialog, and spoken cues
 * through TTSManager depend on the "voz" preference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when leaving toward
     * Pause_11.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Countdown length in seconds; it is also the base of the divisor that turns milliseconds left
     * into a progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise; timer callbacks cancel themselves once
     * they see it true, and only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so a running timer cancels and its onFinish skips navigation;
     * the continue control clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue control starts its new timer
     * from this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*info*/

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the timer paused before the info dialog appears, so the
        // countdown halts behind it.
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(MainActivity10.this);
            }
        });


        /*titulo*/
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z74);
        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view; if the read fails the exception is
        // ignored and the screen works without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Local copies taken now; the detail-screen listener below sends these values, not the
        // fields.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

    /* TIMER */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the exercise lasts 40 seconds.
        duration = Integer.parseInt("40");  // duración del timer

    /*banner*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps while the timer is running do nothing, so no second timer starts alongside
                // the first.
                if (!isPaused) return;
                // Reanudar el timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, paused with 23400 ms left, the new timer runs for 23.4 seconds.
                long timeToResume = timeRemaining;
                // The old timer may not have reached a tick that sees the pause flag yet, so it is
                // cancelled here before its replacement starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToResume, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause or stop is seen here, on the next tick, and at the start of
                        // onFinish, so the timer can run up to 100 ms past the click before it
                        // cancels itself.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: 23400 / 400 gives 58.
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
              /*voz*/
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el timer
                gifImageView.stopAnimation();
              /*voz*/
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_pausa);
                }
                // Only raises the flag; the running timer notices it on its next tick and cancels,
                // leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView Pause_anterior = findViewById(R.id.left);
        Pause_anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detener el timer
                isPaused = true;
                isCanceled = true;
              /*voz*/
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause text followed by the current exercise name.
                    ttsManager.initQueue(texto_pausa + name);
                }
                // Ir a la página anterior
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // Switches without a transition animation, and finish removes this screen from the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Pause_proximo = findViewById(R.id.right);
        Pause_proximo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detener el timer
                isPaused = true;
                isCanceled = true;
              /*voz*/
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pausa = getResources().getString(R.string.pausa);
                    // Here the name spoken is the next exercise rather than the current one.
                    String name = ejercicioNext;
                    ttsManager.initQueue(texto_pausa + name);
                }
                // Ir a la página siguiente
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog shows over the screen while the GIF stops and the timer is marked
                // paused.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
              /*compartir*/
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends plain text through the system chooser; the timer stays paused after
                // returning.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /*Timer*/
        // Obtener referencia al ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite side compared with its
        // unrotated layout.
        progressBar.setRotation(180); // rotar la barra de progreso
        // Obtener referencia al TextView
        textView = findViewById(R.id.timer);
        // The click handlers above use this manager for speech; it is created before onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Establecer la duración del timer
        long duracion = duration*1000; // *1000; por segundos
        // Iniciar el timer
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el tiempo restante en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso en el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10 )); // * 10; por segundos
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that was paused or stopped never navigates, even if it runs to its end.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever the pause flag
        // says.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*back*/
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context)  {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the dialog layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button  buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses; isPaused stays true, so the countdown
                    // resumes only through the continue control.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes any running timer cancel on its next tick and keeps its onFinish from
                    // opening the next screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it with the same affinity, then opens
                    // the plan screen for this workout.
                    finishAffinity();
                    final  Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show(); }

    }

    /**
     * Runs only from an onFinish that found neither flag set: resets the bar, plays cues, then
     * moves to the next pause screen.
     */
    private void onCountdownFinish() {
        // Restablecer el progreso del ProgressBar a 0
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
      /*voz*/
        if (sharedPref.getBoolean("voz", true)) {
            String texto_pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(texto_pausa + name);
        }
        // Ir a la página siguiente
        startActivity(new Intent(this, Pause_11.class));
        overridePendingTransition(0,0);
        finish();
    }

    /* admob*/
    private void setUpBottomBanner() {
        // Requests from the device named by DEVICE_ID are marked as test traffic.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and its callbacks do nothing.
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
        // The banner is looked up in onCreate; the null check guards against it being absent from
        // the layout.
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
        // Cancelling here keeps the timer from calling onCountdownFinish and starting an activity
        // after this one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
