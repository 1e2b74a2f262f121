/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF read from assets, then counts down 40 seconds on a numeric label and a progress bar. One
 * CountDownTimer is steered by the shared flags isPaused and isCanceled. Pause-type actions only
 * set a flag, and the timer cancels itself on its next tick; the continue button builds a fresh
 * timer from the last recorded remaining time. When the countdown ends, or the user skips either
 * way, optional whistle and spoken cues play and the activity replaces itself with a pause screen.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The exercise strings, asset name and neighbouring pause screens are fixed in code, not read from
 * the launching Intent.
 */
public class MainActivity6 extends AppCompatActivity {

    /**
     * Checked on every tick and in onFinish; setting it stops the running timer within about one
     * 100 ms interval without calling cancel directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; with isPaused it stops a still-running timer from
     * reaching onCountdownFinish and opening a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue starts a new timer from this value, so
     * up to one 100 ms interval can be repeated. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Only one timer should drive the views at a time, so continue cancels the previous instance
     * before replacing it.
     */
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; the timer total is duration*1000 and the progress divisor is
     * duration*10.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids recreation on rotation, which would run onCreate again and
        // restart the countdown from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z10);
        ejercicioDesc = getResources().getString(R.string.Desc_z10);
        ejercicioGif = "z10.gif";
        ejercicioVideo = "dCf5YExPDwE";
        ejercicioNext = getResources().getString(R.string.z12);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_01);

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // GifImageView takes raw bytes, so the whole asset is read into memory before
            // animation starts.
            byte[] myGIF = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(myGIF);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown; onStart restarts only the
                // GIF on return, so the timer waits for the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds for this exercise.
        duration = Integer.parseInt("40");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; the countdown stays paused after
                // it is dismissed.
                new DialogInfoClasesM3NoEquip(MainActivity6.this);
            }
        });

        // Initiate the banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Iniciar el temporizador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling first keeps an older timer from ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, not the full duration, so a pause at 23.4 s
                // continues from 23.4 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The result is the percentage of time left: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer cancelled by the flags must not navigate away; only a countdown
                        // that actually ran out reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        // El ejercicio ha terminado
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The "voz" preference defaults to true, so spoken cues play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el temporizador
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself, keeping timeRemaining from the previous tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so any callback still pending from the current
                // timer does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.pausa);
                    String repetitionText = ejercicioName;
                    ttsManager.initQueue(weiter + repetitionText);
                }
                // Crear un Intent para abrir la nueva actividad
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                // Iniciar la nueva actividad
                startActivity(intent);
                // Zero transition animations make the switch to the pause screen instant, and
                // finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward goes to the same pause screen as a finished countdown, but
                // without the whistle or progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.pausa);
                    String repetitionText = ejercicioNext;
                    ttsManager.initQueue(weiter + repetitionText);
                }
                // Crear un Intent para abrir la nueva actividad
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                // Iniciar la nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Obtener referencia al botón de cerrar y agregar OnClickListener
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogCerrarRutina is what shows the dialog; the timer is paused
                // until the user presses continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Obtener referencia al botón share y agregar OnClickListener
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser to share a plain-text store link; the countdown pauses while the
                // chooser is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views are assigned after the listeners but before the first timer starts, because
        // onTick writes to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the opposite end as the value
        // falls from 100.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Listeners use ttsManager only when clicked, which is after onCreate has finished, so
        // creating it this late is enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms; the long local keeps the product as the timer's total.
        final long duracion = duration * 1000;

        // Same tick and finish logic as the continue button's timer, but starting from the full
        // duration.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // El ejercicio ha terminado
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; the countdown is not resumed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it pauses and asks through the close
        // dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Cambiar el progreso de la barra a 0
        progressBar.setProgress(0);
        // The "pito" preference defaults to true and controls the end-of-exercise whistle.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String repetitionText = ejercicioNext;
            ttsManager.initQueue(pausa + repetitionText);
        }

        // The next step is always Pause_7, the same target as the right arrow.
        Intent intent = new Intent(this, Pause_7.class);
        // Iniciar la nueva actividad
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //dialog clase cerrar
    private class DialogCerrarRutina {
        /**
         * Builds a borderless dialog with a transparent window background and shows it at the end;
         * cancelling or dismissing it leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose2 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled blocks any pending tick before this screen finishes and the
                    // routine list opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device, then loads the bottom banner
        // with it.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    // Resume and pause the AdViews accordingly
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards calls made before the banner view is bound.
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

    // Clean up the banner ads
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps ticks from updating views or starting activities after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
