/*
 * Runs one timed exercise step of a workout level. It shows the exercise title and an animated GIF
 * read from assets, counts down 40 seconds with a text and a progress bar, and then moves on to
 * the Pause_9 screen. The button handlers and both timer instances share the flags isPaused and
 * isCanceled and the field timeRemaining. Pausing only sets a flag, the running timer cancels
 * itself on its next tick, and the continue button starts a fresh timer from the saved remaining
 * time. Spoken cues and the whistle depend on the preference keys "voz" and "pito", both treated
 * as on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
    /**
     * Exercise data for this screen. Name, description, GIF and video go to the detail screen, and
     * ejercicioNext is spoken before moving to the next pause.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Built at the end of onCreate, before any click can arrive, so the click handlers can call
     * it.
     */
    private TTSManager ttsManager = null;
    /**
     * The timer does not stop the moment this is set; it cancels itself on its next 100 ms tick
     * when it sees the flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a pending tick or onFinish does nothing instead of
     * opening another pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count recorded by a running tick. The continue button restarts the
     * countdown from this value rather than from the start.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    private TextView textView;
    private com.google.android.gms.ads.AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Wires every control to the shared pause flags and loads the GIF. It starts the first
     * countdown last, after the progress bar, timer text and TTS exist, because its ticks write to
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // The info dialog pauses the exercise; the timer stops on its next tick and waits
                // for the continue button.
                isPaused = true;
                new DialogInfoClases8Nivel2(MainActivity8.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z88);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_07);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            // The asset is read fully into a byte array, which is what setBytes takes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });
        // Obtener la instancia de SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración del ejercicio en segundos
        int selectedDuration = Integer.parseInt("40");
        // 40 seconds becomes 40 * 1000 = 40000 ms for the first timer and a progress divisor of 40
        // * 10 = 400.
        duration = selectedDuration;
        //___ Banner ___
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // onResume, onPause and onDestroy forward lifecycle calls to this banner.
        setUpBottomBanner();

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Ignored while the countdown runs, so a tap does not restart it.
                if (!isPaused) return;
                // Iniciar el GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // The old timer has usually cancelled itself already; cancelling again leaves only
                // the new one ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same logic as the first timer, but starting from the saved time. For example, a
                // pause recorded at 23400 ms resumes there, shows 23 and sets progress to 23400 /
                // 400 = 58.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division of the remaining ms by duration * 10: with 40 s,
                            // 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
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
                // Announces the resume only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String sounds = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sounds);
                }
            }
        });

        // Only sets the flag. The running timer notices it on its next tick, cancels itself and
        // leaves timeRemaining at the last value for the continue button.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Pausar el Temporizador
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Goes back to Pause_8 and announces the current exercise name. Both flags are set first,
        // so a tick or onFinish arriving before the activity is gone does nothing.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String EjercicioName = ejercicioName;
                    ttsManager.initQueue(pausa + EjercicioName);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips ahead to Pause_9 and announces the next exercise. This is the same destination as
        // a natural finish, but without the whistle.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String EjercicioNext = ejercicioNext;
                    ttsManager.initQueue(pausa + EjercicioNext);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Pauses and asks through the dialog instead of leaving directly.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                new DialogCerrarRutina(MainActivity8.this);
                // Pausar el GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Your content to share
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                // Opens the system chooser so the user picks the app to share with.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Inicializar el objeto TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear una instancia de CountDownTimer
        long remainingTime = duration * 1000;
        countDownTimer = new CountDownTimer(remainingTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Skipped when paused or canceled, so only an uninterrupted countdown leads on to the
            // next pause.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // Restarts only the GIF when the screen becomes visible again; a paused countdown stays
        // paused.
        super.onStart();
        // Iniciar el GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausar el GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(MainActivity8.this);
        // Pausar el GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor, so creating an instance is all a caller
     * does. It reads and writes the outer activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the exercise stays paused until the on-screen
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so the paused timer cannot reach onCountdownFinish
                    // afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears the workout screens first, then opens the level screen fresh.
                    finishAffinity(); // Cierra todas las actividades del flujo de la actividad actual
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from an onFinish that passed the pause and cancel check. It zeroes the bar,
     * plays the whistle and speaks the next exercise if each is enabled, then replaces this screen
     * with Pause_9.
     */
    private void onCountdownFinish() {
        // Acciones que se deben ejecutar cuando el temporizador termina
        progressBar.setProgress(0);
        // Reproducir el sonido del silbato
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Leer con voz el texto de Next
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String EjercicioNext = ejercicioNext;
            ttsManager.initQueue(pausa + EjercicioNext);
        }
        // Crear un Intent para la pausa siguiente
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        // Iniciar la pausa siguiente
        startActivity(intent);
        // Cerrar la actividad actual
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; both listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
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
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        } ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or onFinish runs on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
