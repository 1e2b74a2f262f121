/*
 * Runs one timed exercise screen of a workout. It shows the title, an animated GIF read from the
 * assets, and a 35-second countdown shown as seconds and a progress bar. The buttons set the
 * shared flags isPaused and isCanceled, and the current timer cancels itself on its next tick when
 * either one is set. Continue then starts a new timer from timeRemaining, the value kept at the
 * last unpaused tick. newTimer always points at the timer in use, so it can be replaced or
 * cancelled. When the countdown completes, onCountdownFinish moves straight on to Pause_4, the
 * same screen the right button opens; the left button opens Pause_3, and Close and Back open a
 * dialog that can leave for Clase6Nivel1Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise that follows. It is spoken after the pause prefix when the user moves
     * forward with the right button or when the countdown ends.
     */
    String ejercicioNext;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every control that covers or leaves the exercise, and isCanceled only
     * when the screen is being left. Continue clears both. A running timer checks them on every
     * tick.
     */
    private boolean isPaused=false, isCanceled=false;
    /**
     * Points at whichever timer is running, first the main one and later the latest resumed one,
     * so Continue and onDestroy cancel the right instance.
     */
    private CountDownTimer newTimer;
    /**
     * Remaining milliseconds recorded by the last tick that ran unpaused. Continue builds its
     * timer from this value, and it stays 0 until the first tick has run.
     */
    private long timeRemaining=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotating the device does not recreate the activity and
        // start a fresh countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and nothing here resumes it; the user has to press
        // Continue afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78" + ".gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        // Cambiar imagen de músculo + Título
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from the app assets into a byte array. If the asset can't be
        // opened or read, the IOException is ignored and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Detalles Ejercicio
        final String titulo = ejercicioName;
        // Final copies captured by the detail listener below. They are passed to the detail screen
        // as the titulo, desc, gif and video extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageEjercicio = findViewById(R.id.ejer3);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejer3 = findViewById(R.id.info);
        ejer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Read by every voice and whistle check. "voz" and "pito" default to true, so speech and
        // whistle are on unless they have been turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the main timer starts from duration * 1000 = 35000 ms.
        duration =  Integer.parseInt("35");

        // Banner AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts while paused. It resumes from whatever timeRemaining the last
                // unpaused tick stored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, so two timers never update the same text and
                // bar.
                if (newTimer != null) {
                    newTimer.cancel();
                }
                // Crear una nueva instancia de CountDownTimer con el tiempo restante
                newTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la interfaz de usuario y el tiempo restante
                            textView.setText(String.valueOf(l / 1000));
                            // Uses the same mapping as the main timer. For 35 s the progress is l
                            // / 350, so 10500 ms left gives 30.
                            progressBar.setProgress((int) (l / (duration * 10)));
                            timeRemaining = l;
                        } else {
                            // Cancelar el temporizador si está en pausa o si se ha cancelado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Iniciar el nuevo temporizador
                newTimer.start();
                // The resume prompt is spoken only when voice is enabled, after the new timer has
                // already started.
                if (sharedPref.getBoolean("voz",true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        // Pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only stops the GIF, speaks and sets the flag. The timer stops on its next tick, up
        // to 100 ms later, without storing that tick's value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                isPaused = true;
            }
        });

        // Pausa Ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer stops and
                // onCountdownFinish can't also start Pause_4 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa+nombre);
                }
                // Pause_3 replaces this screen with no transition animation, and finish drops this
                // screen from the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente Ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        // Moving forward skips the rest of the countdown. It announces ejercicioNext and opens
        // Pause_4, the same target as a completed countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Set for the same reason as on the left button: it keeps the timer from finishing
                // and opening Pause_4 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa+nombre);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Dialog Cerrar Rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and Back open the same dialog and both pause the countdown.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir Aplicación
        ImageView shared = findViewById(R.id.buttonShare);
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Cronómetro Entrenamiento
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar from the opposite end, so it empties toward the
        // other side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after all listeners are attached but before onCreate returns, so it is set
        // whenever a click handler runs.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // Cronómetro principal
        CountDownTimer timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // Every 100 ms the text shows whole seconds, truncated, so 34900 ms shows 34.
                // Progress is l / (duration * 10); for 35 s that is l / 350, so 35000 ms gives 100
                // and 17500 ms gives 50.
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz de usuario y el tiempo restante
                    textView.setText(String.valueOf(l / 1000));
                    progressBar.setProgress((int) (l / (duration * 10)));
                    timeRemaining = l;
                } else {
                    // Cancelar el temporizador si está en pausa o si se ha cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A run that was paused or left never moves on to Pause_4 from here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador principal
        timer.start();
        // Stored so that Continue can cancel it before starting a replacement, and onDestroy can
        // stop it.
        newTimer = timer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever the flags say; the
        // countdown itself is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it never closes the screen directly. It opens the
        // exit dialog and pauses the countdown instead.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Clase Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Exists only for this constructor, which builds and shows the exit dialog. Creating an
         * instance is enough; nothing keeps a reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it. Like the close and continue buttons, dismissing
            // leaves the countdown paused until Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set first, so the running timer stops on its next tick.
                    // finishAffinity closes this activity and the ones below it in the task, and
                    // then Clase6Nivel1Entreno12 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class);
                    startActivity(intent);
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when a countdown completes. It empties the bar, plays the whistle and announces the
     * next exercise if those settings allow, then replaces this screen with Pause_4 without a
     * transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays under "pito"; the speech under "voz" is the pause prefix followed by
        // the next exercise's name.
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true))
        {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa+nombre);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Configurar AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Loads the bottom banner once during onCreate, with the test device id added to the request.
     * Its listener callbacks are empty.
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
        // The banner is paused and resumed along with the activity. The null checks cover a banner
        // that was never found.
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
        // Only newTimer is cancelled here; earlier timers were already cancelled when Continue
        // replaced them.
        if (newTimer != null) {
            newTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
