/*
 * Runs a 40-second rest countdown between two HIIT exercises, then announces the next exercise and
 * opens MainActivity3. onCreate sets up the layout, loads the exercise GIF from assets, starts a
 * CountDownTimer and attaches every click handler. All of them share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only raises a flag: the running timer cancels itself on its next
 * tick, and timeRemaining keeps the last reported value so the continue button can build a fresh
 * timer from it. Whistle and voice cues follow the "pito" and "voz" preferences, which both
 * default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.DialogInfoClases16;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Added as a test device to the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate; both timers also divide by it to scale
     * the progress bar.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    private GifImageView gifImageView;

    /**
     * Set by the info, share, close, pause, back, left and right actions; each timer tick checks
     * it, so a running countdown stops within one 100 ms tick after it turns true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen or exiting the routine; like isPaused it makes ticks
     * cancel the timer and makes onFinish do nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue handler starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    /**
     * Read again at every cue rather than cached, so a changed "pito" or "voz" setting applies on
     * the next announcement.
     */
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView botonInfoClases = findViewById(R.id.buttonInfoClases);
        botonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the rest; nothing resumes it automatically, the
                // continue button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases16(Pause_3.this);
            }
        });


        //NOMBRE EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.trx_20);

        ejercicioName = getResources().getString(R.string.trx_06);

        ejercicioDesc = getResources().getString(R.string.trx_06);

        ejercicioGif = "trx_06.gif";

        ejercicioVideo = "k7OD8v9VTC8";

        TextView ejer1Text = findViewById(R.id.titulo);
        ejer1Text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory before being handed to the view; if it cannot be
        // opened the exception is swallowed, the view stays empty and the countdown still runs.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imaBackEj = findViewById(R.id.image);
        imaBackEj.setImageResource(R.drawable.clases_b_10);


        LinearLayout ifoEjercicio = findViewById(R.id.info);
        ifoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen reads these four extras by the keys "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


///////// TIMER ///////

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The two strings join into "40", which parses to 40 seconds.
        duration = Integer.parseInt("4" + "0"); // Duración en segundos

        // Inicializar el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar visually drains from the opposite end as its value
        // falls.
        progressBar.setRotation(180);

        // Inicializar el TextView para mostrar la cuenta regresiva numérica
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts so onFinish and the button handlers can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000L gives 40000 ms; the long literal keeps the product in long arithmetic. Ticks
        // arrive every 100 ms.
        long millisInFuture = duration * 1000L;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state makes the timer cancel itself here instead of in the
                // click handlers, so timeRemaining keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    // Convertir milisegundos a segundos
                    long secondsUntilFinished = millisUntilFinished / 1000;

                    // Mostrar el tiempo restante en el TextView
                    textView.setText(String.valueOf(secondsUntilFinished));

                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si está en pausa o cerrado
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a pause or cancel that happened after the last tick: in that case nothing
                // is announced and no screen opens.
                if (isPaused || isCanceled) return;

                boolean enableWhistle = sharedPref.getBoolean("pito", true);
                if (enableWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz_activada = sharedPref.getBoolean("voz", true);
                if (voz_activada) {
                    // Speaks the next exercise's name as its screen is launched.
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                // Cuando el temporizador llegue a cero, establecer el ProgressBar en 0
                progressBar.setProgress(0);



                Intent intent = new Intent(Pause_3.this, MainActivity3.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                // Closes this activity and those below it with the same affinity, so going back
                // from MainActivity3 does not return to this rest screen.
                finishAffinity();

            }
        }.start();


///////// TIMER ///////

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only offers to exit; after it is dismissed the rest stays paused
                // until the continue button is tapped.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing also pauses the countdown, since the chooser covers this screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping it during a running countdown does not restart
                // the timer.
                if (!isPaused) return;
                boolean voz_activada = sharedPref.getBoolean("voz", true);
                if (voz_activada) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador desde el punto donde se pausó
                long millisInFuture = timeRemaining;
                // The old timer is canceled first so only one instance updates the text and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Convertir milisegundos a segundos
                            long secondsUntilFinished = millisUntilFinished / 1000;

                            // Mostrar el tiempo restante en el TextView
                            textView.setText(String.valueOf(secondsUntilFinished));

                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si está en pausa o cerrado
                            cancel();
                        }
                    }

                    // Same end-of-rest path as the first timer: cues, empty bar, then
                    // MainActivity3 with finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not canceled here; its next tick sees the flag and stops itself.
                isPaused = true;

                boolean enableVoice = sharedPref.getBoolean("voz", true);
                if (enableVoice) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and makes its
                // onFinish return early, so MainActivity2 is the only screen launched.
                isPaused = true;
                isCanceled = true;

                boolean voz_activada = sharedPref.getBoolean("voz", true);
                if (voz_activada) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends on its own.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean voz_activada = sharedPref.getBoolean("voz", true);
                if (voz_activada) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                // Skips the rest of the pause and goes straight to the next exercise, announcing
                // it first.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; isPaused is not touched, so
        // a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Every request built here includes DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The AdView is forwarded the activity's lifecycle so it can resume and pause its own
        // loading.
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
        // Canceling here stops a pending onFinish from launching MainActivity3 after this activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the exit dialog at once; no reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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

            // isCanceled stops the countdown for good, then this screen closes and the routine's
            // Clase16Activity opens.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase16Activity.class);
                    startActivity(intent);
                }
            });

            // Only dismisses; the caller has already paused, so resuming still needs the continue
            // button.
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
