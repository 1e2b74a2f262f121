/*
 * Runs one timed exercise of a tabata class. It shows the exercise name, a GIF read from assets,
 * and a 20-second countdown with a progress bar and spoken cues. The timers share the flags
 * isPaused and isCanceled with every button: the pause paths only set a flag, and the next tick
 * then cancels the timer. Continuing builds a fresh timer from timeRemaining. When time runs out
 * or the user skips forward, the activity opens Pause_5 and finishes; skipping back opens Pause_4.
 * A bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.DialogInfoClases19;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class MainActivity4 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share and close paths. The running timer reads it on each tick and
     * cancels itself, so setting it is enough to freeze the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving (skip left/right or exit). It stops onTick and onFinish
     * from updating views or starting another navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts from
     * this value, so up to one 100 ms tick can be repeated.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data used for the title, the GIF asset, the spoken "next" cue and the extras sent
     * to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device, so ad requests made from that device are served
     * as test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so a rotation never recreates the activity and starts a second countdown
        // from scratch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF, Donde se ejecuta valga la redundancia el Gif
                gifImageView.stopAnimation();

                // Only freezes the timer; resuming needs the continue button, because the info
                // dialog itself never clears the flag.
                isPaused = true;
                // Crear y mostrar el segundo cuadro de diálogo
                DialogInfoClases19 dialogInfoClases19 = new DialogInfoClases19(MainActivity4.this);
            }
        });

        // Datos del Ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // An asset file name, not a resource id; it is opened through getAssets() below.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        // Establecer imagen
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_11);

        // Nombre del Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Establecer el Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory before the
            // animation can start.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // GO-Informacion del Ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el GIF, Donde se ejecuta valga la redundancia el Gif
                gifImageView.stopAnimation();

                isPaused = true;
                // Ir al descripción completa del ejercicio.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It sets both the timer length (20 000 ms) and the progress
        // scale used in onTick.
        duration = Integer.parseInt("20");

        // Anuncio INFERIOR
        // Iniciar el primer anuncio INFERIOR a través de su ID
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Cargar el anuncio.
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second tap cannot start a parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The shadowed local is the remaining time captured at the last unpaused tick, not
                // a fresh duration.
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer first, so only one timer ever writes to the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0–100. With duration 20 the divisor is
                            // 200: 20 000 ms gives 100, and 10 000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is where a pause actually takes effect. The first tick after
                            // isPaused or isCanceled is set stops the timer.
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Prevents a paused or cancelled timer from advancing to the next screen
                        // if it still reaches onFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String newMsg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(newMsg);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String newMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(newMsg);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-running timer cannot fire
                // onCountdownFinish and open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String newMsg = getResources().getString(R.string.pausa);
                    String nextEjercicio = ejercicioName;
                    ttsManager.initQueue(newMsg+nextEjercicio);
                }
                // Back goes to Pause_4, and this screen is finished without a transition animation
                // so the step swap looks instant.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String newMsg = getResources().getString(R.string.pausa);
                    String nextEjercicio = ejercicioNext;
                    ttsManager.initQueue(newMsg+nextEjercicio);
                }
                // Forward goes to Pause_5, the same target as a finished countdown. The spoken cue
                // names ejercicioNext instead of the current exercise.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog right away; the timer is frozen
                // after it appears.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el GIF, Donde se ejecuta valga la redundancia el Gif
                gifImageView.stopAnimation();

                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Rotated 180 degrees so the bar drains from the other side as progress falls from 100 to
        // 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Set rotacion bar
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // init TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 20 × 1000 = 20 000 ms, ticking every 100 ms.
        long millisUntilFinished = duration * 1000;

        // Starts counting as soon as the screen is created; later pauses and restarts go through
        // the flags and the continue button.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }//FIN DEL INICIO

    // Inicio y Parada del GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while paused; the countdown
        // stays frozen until continue is tapped.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses, and leaving happens
        // only through the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
        // Pausar el GIF, Donde se ejecuta valga la redundancia el Gif
        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog in its constructor. Its close and continue buttons only
     * dismiss it, so the workout stays paused until the continue button is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            // Custom Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // init the custom Dialog
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });
            // if button is clicked, Salir dialog
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled before leaving, so no pending tick or onFinish can
                    // open a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this activity and those below it in the same affinity, then starts
                    // the class screen as a new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase19Activity.class));
                }
            });
            // if button is clicked, continuar dialog
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss();  }
            });

            dialog.show();
        }
    }

    /**
     * Called only from an unpaused, uncancelled timer's onFinish. It zeroes the bar, then plays
     * the whistle and spoken cue, each by its own preference defaulting to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String newMsg = getResources().getString(R.string.pausa);
            String nextEjercicio = ejercicioNext;
            ttsManager.initQueue(newMsg+nextEjercicio);
        }
        // Natural end of the exercise leads to the same screen as the skip-forward button.
        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    // Primer anuncio
    private void setUpBottomBanner() {
        // Crear una solicitud de anuncio.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Iniciar el anuncio.
        mBottomBanner.loadAd( adRequest);
        // The listener callbacks are empty; loading the ad needs nothing from them.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    // Lifecycle events
    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused and resumed with the activity so it does not refresh while hidden.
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
        // Cancels the timer so it cannot tick against views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
