/*
 * Runs one timed exercise screen in a workout: it loads a GIF from the app assets, starts a
 * 35-second countdown shown as seconds and a progress bar, and when time runs out it plays a
 * whistle and speaks a cue, depending on preferences, then replaces itself with a pause screen.
 * The fields isPaused, isCanceled, timeRemaining and countDownTimer are shared by every button
 * listener and both timer instances. Pausing only sets a flag, and the running timer cancels
 * itself on its next tick. The Continue button then builds a new timer from the last saved
 * remaining time. Left, right and exit cancel the timer for good and leave the screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    // Banner
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise texts and asset names, filled in onCreate and read later by the info screen, the
     * voice cues and onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Both flags are read on every tick. isPaused stops the current timer but can be cleared by
     * Continue, while isCanceled marks the screen as being left and also makes onFinish do
     * nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written only on ticks that are not paused or cancelled. It keeps its
     * start value of 0 until the first such tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info CLASES
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only stops the GIF and raises the pause flag. The countdown
        // resumes only through the Continue button.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausamos contador
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(MainActivity2.this);
            }
        });

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

        // Variables Main
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // The GIF name is an asset path opened through AssetManager, not a resource id.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z32);

        // Ocultamos imágenes
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Color circulo superior
        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_05);

        //Nombre ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Leemos el gif y lo animamos
        gifImageView = findViewById(R.id.gifImageView);
        AssetManager am = getAssets ();
        try {
            // Reads the whole GIF into memory for GifImageView. If the asset is missing, the
            // IOException is swallowed and the view stays without animation while the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(am.open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //Variables INFO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Herramienta
        ImageView herramienta = findViewById(R.id.ejer2);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        // Cuadro info ejercicio
        LinearLayout cuadroinfo = findViewById(R.id.info);
        cuadroinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausamos contador
                gifImageView.stopAnimation();
                isPaused = true;

                Intent newActivity = new Intent(MainActivity2.this, DetailActivityClases.class);
                newActivity.putExtra("titulo", title);
                newActivity.putExtra("desc", desc);
                newActivity.putExtra("gif", gif);
                newActivity.putExtra("video", video);
                startActivity(newActivity);
            }
        });

        // Opciones preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // DURACIÓN
        duration = Integer.parseInt("35");

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

        // Banner MobiAd
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Control Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while the timer is running stops a second timer from being started
                // alongside the first.
                if (!isPaused) return;
                // Reanudamos nuestro GIF para que vuelva a moverse
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining holds milliseconds, as saved by the last tick. The new timer starts
                // from exactly where the cancelled one stopped.
                long durationInMilliseconds = timeRemaining; // Tiempo restante al hacer clic en "Continuar"
                // Any earlier timer is cancelled before the reference is replaced, so only one
                // instance keeps ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar el tiempo restante en cada tick
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the remaining time into a percentage of the full exercise.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50. A resumed timer keeps the same scale.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Acciones cuando finaliza el temporizador
                        onCountdownFinish();
                    }
                }.start();

                // Voz al iniciar
                if (sharedPref.getBoolean("voz"  , true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    String speech = weiter;
                    ttsManager.initQueue(speech);
                }
            }
        });

        // Control PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, but the timer stops only on its next tick, when it sees
                // isPaused. That is at most about 100 ms later.
                gifImageView.stopAnimation();
                // Voz al hacer click
                if (sharedPref.getBoolean("voz"  , true)) {
                    String pauseDone = getResources().getString(R.string.sn_pause);
                    String speech = pauseDone;
                    ttsManager.initQueue(speech);
                }
                isPaused = true; // Pausar
            }
        });

        // Left
        ImageView menos = findViewById(R.id.left);
        menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set as well as isPaused, so the timer both cancels on its next
                // tick and skips onCountdownFinish, and the pause screen is not opened twice.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // The cue names this screen's exercise, because the left arrow leads to
                    // Pause_2 rather than to the screen reached when time runs out.
                    ttsManager.initQueue(pausa + ejerName);
                }
                Intent newActivity = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView mas = findViewById(R.id.right);
        mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right arrow skips ahead to Pause_3, the same screen the finished countdown
                // opens. The cue names the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }
                Intent newActivity = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finish() takes this screen off the back stack so it does not stay behind the
                // pause screen.
                finish();
            }
        });

        // Control Salir
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, so the unused local is all that is
                // needed to open it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                // Pausamos GIF al abrir cuadro diálogo
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Control Compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausamos contador
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store listing as plain text through the system share chooser, after
                // pausing like the other overlays.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

        // Count Down
        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation makes the bar shrink from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // INICIO
        long durationInMilliseconds = duration * 1000; // Duración en milisegundos
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el tiempo restante en cada tick
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Acciones cuando finaliza el temporizador
                onCountdownFinish();
            }
        }.start();
    }

    // Métodos AQTIVIDAD SEGUNDO PLANO

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the screen becomes visible, without looking at isPaused.
        // The countdown is not restarted here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Control nuevo Sistema Back

    @Override
    public void onBackPressed() {
        // The back button opens the exit dialog and pauses, instead of leaving the screen
        // directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // Pausamos GIF al abrir cuadro diálogo
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Control Cuadro diálogo de salir
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled ensures that no pending tick or finish of the timer moves on to a
                    // pause screen after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity clears this task's activities before the plan's entry screen,
                    // Clase5Nivel1Entreno7, is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class));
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

    /**
     * Runs only when the timer finishes while neither paused nor cancelled. It resets the bar,
     * plays the whistle if the "pito" preference is on (default true), and speaks the rest cue
     * with the next exercise name.
     */
    private void onCountdownFinish() {
        // Codigo para la siguiente pantalla

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito"  , true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz Descanso
        if (sharedPref.getBoolean("voz"  , true)) {

            //Descanso
            String restDone = getResources().getString(R.string.pausa);
            String nextDesc = ejercicioNext;  // variable del siguiente ejercicio
            String speech = restDone + nextDesc;
            ttsManager.initQueue(speech);
        }

        // The finished exercise always moves on to Pause_3 with no transition animation, and
        // finish() removes this screen.
        Intent newActivity = new Intent(this, Pause_3.class);
        startActivity(newActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    // Codigo MobileAd
    private void setUpBottomBanner() {

        // Every banner request registers DEVICE_ID as a test device. The listener callbacks below
        // are empty.
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Obligatorios Banner
    @Override
    public void onResume() {
        super.onResume();
        // The AdView is told about each lifecycle change. The null checks cover a layout that has
        // no banner view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from writing to views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
