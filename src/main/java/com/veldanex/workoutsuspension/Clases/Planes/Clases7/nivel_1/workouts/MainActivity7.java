/*
 * Drives a single timed exercise using shared state between the button handlers and a repeating
 * countdown. isPaused and isCanceled are only flags, and the timer acts on them at its next 100 ms
 * tick by cancelling itself, so timeRemaining holds the resume point. Continue replaces the timer
 * with a new one started from timeRemaining. Leaving the screen, by arrow or by natural end,
 * speaks a cue through TTSManager when "voz" is on, starts a pause activity without animation and
 * finishes this one. Exiting through the dialog returns to the level's plan screen instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single exercise screen of the level-1 plan: runs a countdown over the GIF, and moves on to
 * Pause_8 when the time ends or to Pause_7 or Pause_8 from the arrow buttons.
 */
public class MainActivity7 extends AppCompatActivity {
    /**
     * Created near the end of onCreate, after the listeners are set; it is only used from clicks
     * and onCountdownFinish, which run after onCreate.
     */
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the exercise and can be undone by continue; isCanceled marks that this screen
     * is being left. Either one makes onTick cancel the timer and onFinish return early.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Written only by ticks that run while not paused, and starts at 0; continue resumes from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Seconds per exercise; 35 gives 35000 ms, and dividing millis by duration * 10 = 350 maps the
     * time onto a 0 to 100 bar.
     */
    private int duration;
    // Variables for Detail Activity
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    // Variables for Background
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Registered as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    // Variables for Pause Activity
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bloquear la rotación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Establecer la vista del layout
        setContentView(R.layout.activity_clase_ejercicio);

        // Desarrollo Boton Cuadro de Dialogo
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la reproducción del GIF
                gifImageView.stopAnimation();
                // The info dialog pauses the exercise but has no resume step; the continue button
                // restarts the timer.
                isPaused = true;
                new DialogInfoClases7Nivel1(MainActivity7.this);
            }
        });

        // Desarrollo Ventana Clase
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        // ejercicioNext is the name spoken when moving forward, from the right arrow or when time
        // ends.
        ejercicioNext = getResources().getString(R.string.z93);
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_07);
        TextView tituloClase = findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);

        // Configurar el ImageView para el GIF si es necesario
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into a byte array; an IOException is swallowed, leaving the
        // view without an image while the timer runs normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Datos que se envían a la ventana de detalle
        String titulo = ejercicioName;
        // These locals are effectively final, so the anonymous listener below can capture them.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // DETALLE IMAGEN QUE LO MUESTRA AL LO QUE EQUIVALE
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        // Establecer el OnClickListener para el LinearLayout
        LinearLayout infoLayout = findViewById(R.id.info);
        // Pausing before the detail screen opens means the timer stops at its next tick; returning
        // requires the continue button to resume.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la reproducción del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // El LinearLayout ha sido clickeado, puedes iniciar una actividad aquí.
                Intent intent = (new Intent(MainActivity7.this, DetailActivityClases.class));
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Background
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "35";
        // Parsed to 35 seconds.
        duration = Integer.parseInt(seconds);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Desarrollo gif Continuar
        ImageView buttonWeiter = findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override // Reproducir GIF
            public void onClick(View v) {
                // The early return makes continue a no-op while running, so a second timer cannot
                // be created.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 12700 ms left, the new timer starts at 12700 ms, showing 12
                // seconds and a bar of 36 (12700 / 350 = 36.28, truncated).
                long millisTimeRemaining = timeRemaining;
                // The previous timer may still be alive if it has not ticked since the pause, so
                // it is cancelled before the new one is assigned.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Only a running timer updates the views and timeRemaining; a paused or
                        // canceled one cancels itself here.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The early return keeps an expiring timer from calling onCountdownFinish
                        // after the screen was paused or is being left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Desarrollo gif pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override // Reproducir pausa por voz y gif
            public void onClick(View v) {
                // The pause handler relies on the timer seeing isPaused at its next tick rather
                // than cancelling it directly.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Desarrollo gif botón izquierdo
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override // Cambio a otra ventana
            public void onClick(View v) {
                // Setting both flags stops the live timer and blocks its onFinish; the cue names
                // the current exercise, then Pause_7 starts and finish() drops this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre_ejer = ejercicioName;
                    ttsManager.initQueue(text + nombre_ejer);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Desarrollo gif botón derecho
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override // Cambio a otra ventana
            public void onClick(View v) {
                // As with the left button, the timer is cancelled before finish() so the timer's
                // own finish path cannot start Pause_8 a second time.
                isPaused = true;
                // With both flags set, the still-running timer cancels itself on its next tick and
                // its onFinish returns early, so only this handler starts Pause_8.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre_ejer = ejercicioNext;
                    ttsManager.initQueue(text + nombre_ejer);
                }
                // Same destination and spoken name as onCountdownFinish.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Desarrollo botón salida
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override // Cambio a otra ventana
            public void onClick(View v) {
                // The exit dialog shows at once, and the exercise is paused behind it.
                new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation(); // Detener la reproducción del GIF
                isPaused = true;
            }
        });

        // Desarrollo botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override // Cambio a otra ventana
            public void onClick(View v) {
                // Pauses the exercise before handing the store link to the system share chooser as
                // plain text.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"
                );
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Cronómetro
        progressBar = findViewById(R.id.progressBar);
        // The bar and label are assigned here, before the first timer starts, because onTick
        // writes to both; the rotation flips the bar's drawing direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialize TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds times 1000 gives 35000 ms for the first run.
        int timeInMillis = duration * 1000;

        // Crear el CountDownTimer con la duración completa del ejercicio
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Same guard as the resumed timer: a tick after a pause or exit cancels the timer
                // and leaves timeRemaining unchanged.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // An expiry after a pause or exit is ignored; otherwise the screen moves on to
                // Pause_8.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * The GIF restarts whenever the activity becomes visible, regardless of isPaused; the
     * countdown still waits for continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Continuar con la reproducción del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la reproducción del GIF
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the exit dialog itself; the object is not kept. Being an
     * inner class lets its listeners set isCanceled and call finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by back or an outside tap, which only
            // dismisses it and leaves the exercise paused.
            dialog.setCancelable(true);

            // Fondo transparente para el diálogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Infla el diseño personalizado
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Configura el botón de cerrar
            ImageView botonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Establece el OnClickListener para el botón de cerrar
            botonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Cierra el diálogo
                }
            });

            // Establece el OnClickListener para el botón de salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Leaves the routine: the flag stops the paused timer from ever handing off, then
                // finishAffinity closes this activity and those below it with the same affinity
                // before the plan screen is started.
                @Override
                public void onClick(View view) {
                    isCanceled = true; // Marcar que la cuenta regresiva ha sido cancelada.
                    // Finalizar todas las actividades previas.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            // Establece el OnClickListener para el botón de continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Dismissing does not restart the timer; the on-screen continue button does that.
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Cierra el diálogo
                }
            });

            // Muestra el diálogo
            dialog.show();
        }
    }

    /**
     * Back does not call super, so it opens the exit dialog and pauses instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation(); // Detener la reproducción del GIF
        isPaused = true;
    }

    // Finish CountDownTimer
    private void onCountdownFinish() {
        // The bar is set to 0 here because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);
        // Both the "pito" whistle and the "voz" cue default to on when the preference is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Execute some code after timer finishes
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nombre_ejer = ejercicioNext;
            ttsManager.initQueue(text + nombre_ejer);
        }
        // finish() after starting Pause_8 removes this screen, so back from the pause does not
        // return here.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Google Ads
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, and the listener's
        // callbacks do nothing.
        AdRequest adRequest;
        // TEST Anzeigen
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity's resume to the banner; the null check covers a banner missing from
     * the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the countdown timer and destroys the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
