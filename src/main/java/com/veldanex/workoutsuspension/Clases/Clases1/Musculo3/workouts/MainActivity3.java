/*
 * Runs a timed exercise screen: the exercise title, a GIF read from assets, and a 40-second
 * countdown shown as a number and a progress bar. The controls share two flags, isPaused and
 * isCanceled, which the running timer checks on every tick; the continue button clears them and
 * starts a new timer from timeRemaining, the value the last tick saved. When the count ends
 * unpaused, or left or right is tapped, spoken cues are queued if the "voz" preference allows and
 * the activity replaces itself with a pause screen. A nested dialog class confirms leaving from
 * the close button or the back key.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of one exercise in seconds, set to 40 in onCreate; it gives both the start time (40 ×
     * 1000 = 40000 ms) and the progress divisor (40 × 10 = 400).
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise; the running timer sees it on its next
     * tick and cancels itself, and only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, or exit in the dialog); besides stopping the
     * timer like isPaused, it keeps onFinish from opening a pause screen after navigation has
     * already happened.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which the continue button uses as its new
     * start time; it stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    /**
     * The timer the activity currently holds; continue replaces it after cancelling the old one,
     * and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Filled in onCreate; ejercicioName is spoken when going back, ejercicioNext when moving
     * forward or when the count ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z06);
        ejercicioDesc = getResources().getString(R.string.Desc_z06);
        ejercicioGif = "z06.gif";
        ejercicioVideo = "setxD5B4_Sk";
        ejercicioNext = getResources().getString(R.string.z08);

        //ImageView para ver el musculo
        ImageView musculo = findViewById(R.id.image);
        musculo.setImageResource(R.drawable.clases_01);

        //titulo del ejercicio
        TextView text_titulo = findViewById(R.id.titulo);
        text_titulo.setText(ejercicioName);

        //reproducir el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because GifImageView takes its frames
            // through setBytes; if the file cannot be opened the exception is swallowed and the
            // view stays empty while the timer still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into locals so the anonymous listener below can capture them; they become the
        // four extras DetailActivityClases receives.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer3);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout title = findViewById(R.id.info);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el GIF
                gifImageView.stopAnimation();
                // The countdown stops at its next tick and is still stopped on return from the
                // detail screen, since onStart restarts only the GIF; counting resumes only
                // through continue.
                isPaused = true;
                // Abrir la nueva actividad
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal always yields 40, so every run of this screen lasts 40 seconds.
        duration = Integer.parseInt("40");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el GIF
                gifImageView.stopAnimation();
                // The dialog object is created for its effect and not stored.
                isPaused = true;
                // Abrir el cuadro de diálogo
                new DialogInfoClasesM3NoEquip(MainActivity3.this);

            }
        });

        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Reanudar el GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // With 12300 ms saved, the new timer shows 12, 11, … and the bar continues from
                // 12300 / 400 = 30.
                long startTime = timeRemaining;

                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Only a later resume cancels this timer from outside; the pause, close,
                        // left and right actions only set the flags, and it stops itself on its
                        // next tick, at most 100 ms later.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is 40 × 10 = 400, so 40000 ms gives 100, 20000 ms gives
                            // 50 and anything under 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer stopped by a flag must not advance the workout; only an
                        // uninterrupted end reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks are delivered only
                    // after onCreate returns, so it is set by the time this runs.
                    ttsManager.initQueue(sn_continuar);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Pause leaves the timer object in place and only sets the flag; continue later
                // cancels that timer and builds a fresh one.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer neither updates views nor calls
                // onCountdownFinish after this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The pausa string is joined to the current exercise name with no separator,
                    // and the screen moves back to Pause_3.
                    ttsManager.initQueue(pause + name);
                }
                Intent intent3 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent3);
                // Passing 0, 0 turns off the transition animation, so the pause screen replaces
                // this one without a visible change.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // Forward announces the next exercise and opens Pause_4, the same screen the
                    // timer's end opens.
                    String name = ejercicioNext;
                    ttsManager.initQueue(pause + name);
                }
                Intent intent3 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; isPaused stays set even if the
                // user picks continue in it, so counting waits for the continue button.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Crear el Intent para compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                // Compartir
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Inicializa la barra de progreso, girada 180
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so as progress falls from 100 it
        // empties toward the opposite side.
        progressBar.setRotation(180); // Comienza en el punto final

        // Inicializa el temporizador
        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // Speech is set up before the first timer starts, since onCountdownFinish queues a cue.
        ttsManager.init(this);

        // Inicia contando hacia atras
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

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
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts here; the countdown is left as it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No flag is set here, so an unpaused countdown keeps running while the screen is stopped
        // and can still open Pause_4 when it ends.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the same exit confirmation as the close button instead of leaving at
        // once.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Ticks come every 100 ms and the last one may leave a small value on the bar, so it is
        // zeroed here.
        progressBar.setProgress(0);

        //Sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            // The cue is queued before the pause screen opens and this activity finishes.
            ttsManager.initQueue(pause + name);
        }

        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity's own; the null checks skip
        // them when no banner was found.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep writing to views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is all a
     * caller does; the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            // 1 is Window.FEATURE_NO_TITLE; window features must be requested before
            // setContentView, which is why this comes first.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own content is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; neither clears isPaused, so the
            // timer stays stopped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps any timer from calling onCountdownFinish and
                    // opening a pause screen after the user has left.
                    isCanceled = true;
                    // After the class screen opens, the dialog is dismissed and this activity
                    // finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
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

}
