/*
 * Runs a 40-second rest countdown before one exercise in a workout sequence. It shows the exercise
 * name, an asset GIF and a shrinking progress bar, then opens the next exercise screen when time
 * runs out. One timer field holds the start-up countdown and, later, each timer rebuilt by the
 * continue control. The isPaused and isCanceled flags are how every other control stops it: each
 * tick checks them and cancels the timer. timeRemaining carries the last counted value from a
 * stopped timer to its replacement.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Rest length in seconds. It is also the base of the progress divisor (duration * 10), so a
     * zero here would make every tick divide by zero.
     */
    private int duration;
    /**
     * Set by every control that interrupts the countdown. The next tick then cancels the running
     * timer, and onFinish ignores completion while it is set. Only the continue control clears it.
     */
    private boolean isPaused = false;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set when leaving through the arrows or the exit dialog. Like isPaused, it stops the timer on
     * the next tick, and only the continue control clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value. It
     * stays 0 until the first tick, so pressing continue before any tick builds a 0 ms timer.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * The single live timer. Continue replaces it with a new instance rather than restarting it.
     */
    private CountDownTimer countDownTimer;
    /**
     * ejercicio0Name is spoken when the left arrow goes back. ejercicioName is the title and is
     * spoken when moving on. The GIF string is an asset path, and the video string is only
     * forwarded to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc= getResources().getString(R.string.Desc_z53);
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView.setBytes takes the whole image, so the asset is read fully into memory
            // before the animation starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] imageData = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageData);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el GIF no se puede leer, se continúa sin animación
        }
        //Marcar el ejercicio que se va a hacer
        ImageView ejer15 = findViewById(R.id.ejer15);
        // Marks this step's indicator with the exercise icon. SRC_IN tints it red while keeping
        // the icon's transparency.
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView infoEjercicio = findViewById(R.id.image);
        infoEjercicio.setImageResource(R.drawable.clases_01);

        //Click para abrir perfil del ejercicio
        final String titulo=ejercicioName, desc=ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
       // The final copies above are captured by this listener. Opening the detail screen also sets
       // isPaused, so the countdown stops at its next tick.
       LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Cargar el anuncio en el banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since setUpBottomBanner loads into it
        // directly.
        setUpBottomBanner();

        TextView textPausaView = findViewById(R.id.textPausa);
        textPausaView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 40, so the countdown lasts 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);

        // Girando la barra de progreso 180 grados
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTS manager, initialised here, speaks every voice cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The product is computed as an int and then widened: 40 * 1000 = 40000.
        long duractionTimerMillis = (duration * 1000);

        ImageView infoRutina = findViewById(R.id.buttonInfoClases);
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the routine info dialog pauses the countdown the same way the detail
                // screen does.
                new DialogInfoClasesM5NoEquip(Pause_15.this);
            }
        });

        // The second argument sets a 100 ms tick interval. This timer is used only for the first
        // run; later runs come from the continue control.
        countDownTimer = new CountDownTimer(duractionTimerMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While both flags are clear, a tick updates the views and records the time left.
                // Otherwise it cancels the timer, which leaves timeRemaining at the last unpaused
                // value for a later resume.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left onto 100 down to 0: with 40 s the divisor is 400, so
                    // 40000/400 = 100 at start and 20000/400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause, an arrow jump or the exit dialog does nothing.
                // This keeps it from opening a second screen.
                if (isPaused || isCanceled) return;
                //Sonido de PITO de comienzo
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Nombre del ejercicio que se va realizar
                if (sharedPref.getBoolean("voz", true)) {
                    String textCount = ejercicioName;
                    ttsManager.initQueue(textCount);
                }
                progressBar.setProgress(0);
                // Iniciar la Activity del siguiente ejercicio
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                // Passing 0, 0 switches off the transition animation into the next exercise.
                startActivity(intent);                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. The arrow buttons use finish instead.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog stops the countdown. Dismissing it without exiting leaves
                // isPaused set, so counting resumes only through the continue control.
                new DialogCerrarRutina(Pause_15.this); // Mostrar cuadro de diálogo personalizado
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown before the system chooser opens with a plain-text
                // link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes after any pause: it speaks the continue cue, restarts the GIF and clears
                // both flags, so the new timer's ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String textCount = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textCount);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before being replaced, so only one timer drives the
                // text, progress bar and navigation.
                countDownTimer.cancel();
                // Starts from timeRemaining with the same tick and finish logic as the first
                // timer. For example, pausing at 12300 ms resumes from 12300.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Nombre del ejercicio que se va realizar
                        if (sharedPref.getBoolean("voz", true)) {
                            String textCount = ejercicioName;
                            ttsManager.initQueue(textCount);
                        }
                        progressBar.setProgress(0);
                        // Iniciar la Activity del siguiente ejercicio
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag and stops the GIF; the running timer cancels itself
                // at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textCount = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textCount);
                }

            }
        });

        // Flechas para movernos entre ejercicios
        //Flecha Izquierda
        ImageView backIcon = findViewById(R.id.left);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the old timer neither keeps updating nor
                // finishes into MainActivity15 after the jump back to MainActivity14.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textCount = ejercicio0Name;
                    ttsManager.initQueue(textCount);
                }
                // Iniciar la Activity del ejercicio anterior
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);                overridePendingTransition(0, 0);

                finish();
            }
        });

        //Flecha Derecha
        ImageView forwardIcon = findViewById(R.id.right);
        forwardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and goes straight to MainActivity15. The flags keep the timer
                // from opening that screen a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textCount = ejercicioName;
                    ttsManager.initQueue(textCount);
                }
                // Iniciar la Activity del siguiente ejercicio
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Restarts the GIF each time the screen becomes visible, regardless of isPaused.
        super.onStart();
        // Iniciar la animación del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        // Stops the GIF while the screen is hidden.
        super.onStop();
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the exit dialog and pauses instead of closing
        // the screen.
        new DialogCerrarRutina(Pause_15.this); // Mostrar cuadro de diálogo personalizado
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Configuración para el anuncio de TestAd
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener below is attached after loadAd is called, and both of its callbacks are
        // empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // El anuncio se ha cargado correctamente
            }

            @Override
            public void onAdClosed() {
                // El anuncio se ha cerrado
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Cancels the countdown when the screen is destroyed, so no timer is left running for it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is all a caller
         * does. It has no other members.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is cleared so that only the dialog layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Cerrar el cuadro de diálogo
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Finalizar la Activity y regresar a la lista de clases
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the paused timer cannot later open
                    // the next exercise. Then the class list screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            // Cerrar el cuadro de diálogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays set, so the countdown stays
                    // stopped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
