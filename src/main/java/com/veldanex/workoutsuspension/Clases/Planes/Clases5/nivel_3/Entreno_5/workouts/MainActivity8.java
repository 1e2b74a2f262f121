/*
 * Runs one timed exercise step of a guided workout. It shows the exercise name and an animated GIF
 * loaded from assets. It counts down 50 seconds with a text readout and a progress bar, then plays
 * a whistle and a spoken cue and moves to the next pause screen. The shared flags isPaused and
 * isCanceled are the only link between the buttons and the running countdown: handlers set them,
 * and the timer cancels itself on its next tick when either is true. Pausing keeps the last
 * remaining time in timeRemaining, so the resume button can build a fresh timer from that point,
 * and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken when moving on to the
     * following exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 50 in onCreate; it gives both the starting time (duration
     * * 1000 ms) and the scale of the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action (pause, info, details, share, close dialog, back button). The
     * running timer stops itself on its next tick while this is true, and the resume button acts
     * only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left (skip, back, exit). Like isPaused it stops the timer,
     * and it also keeps onFinish from opening the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that ran while not paused; the resume button
     * restarts from this value.
     */
    private long timeRemaining;
    // Donde se imprimira el anuncio
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause so the countdown halts on its next tick while
                // the info dialog is open; nothing here restarts it, so the user resumes with the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView catImg = (ImageView) findViewById(R.id.image);
        catImg.setImageResource(R.drawable.clases_05);

        TextView catTitle = (TextView) findViewById(R.id.titulo);
        catTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from the assets folder into a byte array before being handed to
        // the view; if the asset cannot be opened the exception is swallowed and the screen runs
        // without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copiamos los valores a una constante
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout InfoEjercicio = (LinearLayout) findViewById(R.id.info);
        InfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF asset name and video id
                // as extras; the countdown is still paused when the user comes back.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed exercise length of 50 seconds, kept as text and parsed to an int.
        final String text = "50";
        duration = Integer.parseInt(text);

        // Obtener el AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Método que se encarga de cargar el anuncio
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the countdown is running, so a second tap cannot start a
                // second timer.
                if (!isPaused) return;
                // Reanudar la animación GIF
                gifImageView.startAnimation();
                isPaused = false;

                // Marcar la cuenta regresiva como no cancelada
                isCanceled = false;

                // Calcular la duración restante de la cuenta regresiva
                long remainingDuration = timeRemaining;

                // The old timer is cancelled before a new one is built, because the new timer
                // replaces the only reference held in countDownTimer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar la temporización del ejercicio
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    // Each tick either cancels this timer when a pause or exit flag is set,
                    // leaving timeRemaining at its last value, or shows the whole seconds left
                    // (49999 ms shows 49) and rescales the bar.
                    public void onTick(long millisUntilFinished) {
                        // Verificar si se ha pausado la cuenta regresiva o cancelado
                        if (isPaused || isCanceled) {
                            cancel(); // Detener la cuenta regresiva
                        } else {
                            // Actualizar el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualiza la barra de progreso según el tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // A timer that runs out while paused or cancelled must not advance, since the
                    // user has either stopped or already left this screen.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                // Iniciar la cuenta regresiva
                countDownTimer.start();

                // Speaks the resume cue only when the voice preference is on, which it is by
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // The pause takes effect on the timer's next tick, which sees isPaused and
                // cancels; the text and bar keep the values from the last running tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;

            }
        });

        // Definimos el botón ATRAS
        ImageView cuentaAtras = findViewById(R.id.left);
        cuentaAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so the current timer stops and its onFinish
                // cannot also open the next screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(voz + ejercicio);
                }

                // Returns to the pause screen that comes before this exercise; the zero transition
                // drops the animation, and finish keeps this exercise off the back stack.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Definimos el botón ADELANTE
        ImageView cuentaAdelante = findViewById(R.id.right);
        cuentaAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Announces the next exercise's name after the pause phrase.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(voz + ejercicio);
                }

                // Skips ahead to the same pause screen that the timer opens when time runs out.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

         ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the helper shows the close dialog at once; the instance is not used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a store link as plain text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // The bar and timer text are looked up before the first timer starts, because every tick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotar la barra de progreso 180 grados
        textView = findViewById(R.id.timer);

        // The speech manager is created here, and every voice cue in the handlers goes through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar la cuenta regresiva
        int delay2 = duration * 1000;
        // The first run lasts duration * 1000 = 50000 ms with the same 100 ms tick; its callbacks
        // match those of the resume timer.
        countDownTimer = new CountDownTimer(delay2, 100) {
            public void onTick(long millisUntilFinished) {
                // Verificar si se ha pausado la cuenta regresiva o cancelado
                if (isPaused || isCanceled) {
                    cancel(); // Detener la cuenta regresiva
                } else {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza la barra de progreso según el tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is the remaining time as a share of the full duration. With
                    // duration 50 the divisor is 500, so 50000 ms gives 100, 25000 ms gives 50 and
                    // 499 ms gives 0.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Same guard as the resume timer: a paused or cancelled run never opens the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar la cuenta regresiva
        countDownTimer.start();
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, but not the countdown, which
     * only the resume button restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Start the GIF animation
        gifImageView.startAnimation();
    }

    /**
     * Stops only the GIF while the activity is hidden; the timer flags are not touched here, so
     * the countdown keeps running.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Stop the GIF animation
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour. Since super is not called, back does not leave the
     * screen; it opens the close dialog and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs once a timer ends while neither flag is set. It empties the bar and plays the whistle
     * and the spoken next-exercise cue if those preferences are on (both default to true), then
     * opens the following pause screen and finishes this one.
     */
    private void onCountdownFinish() {
        // Progress Bar a 0
        progressBar.setProgress(0);

        // audio
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(voz + ejercicio);
        }

        // Tiempo agotado, avanza al siguiente ejercicio
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; as an inner class its
     * buttons can reach isCanceled and the activity's navigation methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Se crea la instancia dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the custom layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Se hace referencia a las views
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Button Cerrar AlertDialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves the exercise paused; the user restarts it with the
                    // on-screen continue button.
                    dialog.dismiss();
                }
            });

            // Button Salir AlertDialog
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer for good, closes this activity and those below it in the
                    // task with the same affinity, then opens the workout overview screen as a
                    // fresh start.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class);
                    startActivity(intent);
                }
            });

            // Button Continuar AlertDialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown stays paused until the on-screen continue
                    // button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Requests a banner ad for the bottom view; both listener callbacks are empty, so load and
     * close events have no effect.
     */
    private void setUpBottomBanner() {
        // Creo una solicitud
        // AdRequest.Builder crea un objeto de tipo  AdRequest y lo carga en el Addview
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // La solicitud es cargada en el AdView
        mBottomBanner.loadAd(adRequest);
        // Con setAdListener registramos un listener para los eventos del anuncio
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Sucede cuando el banner es cargado.
            }

            @Override
            public void onAdClosed() {
                // Sucede cuando el banner se minimiza o cierra.
            }
        });
    }

    /**
     * Resumes the banner along with the activity; onPause pauses it in the same way.
     */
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
        }
    }

    /**
     * Cancels any running timer so no late tick or onFinish reaches the views or opens Pause_9
     * after the activity is destroyed, then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
