/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, the class
 * image, the tool image and a gif read from assets, then counts down 20 seconds with a seconds
 * label and a progress bar. The countdown, the pause and resume buttons and every way of leaving
 * share the isPaused, isCanceled and timeRemaining fields. Pausing only raises a flag, the running
 * timer cancels itself on its next tick, and resuming builds a new timer from the last stored
 * remaining time. When the countdown ends or SIGUIENTE is pressed, it announces the next exercise,
 * opens Pause_4 and finishes; ANTERIOR opens Pause_3 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise screen keeps its own copy of the timer, voice and banner logic, so a change to
 * that logic here does not reach the other screens.
 */
public class MainActivity3 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the banner's ad request in setUpBottomBanner, where it marks one device as a test
     * device.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Length of the exercise in seconds. The first timer uses duration * 1000 ms, and the progress
     * math divides the remaining milliseconds by duration * 10.
     */
    private int duration;
    /**
     * Set by every button that interrupts the exercise. The timer does not stop at once: its next
     * onTick sees the flag and cancels itself, and onFinish skips the screen change.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (ANTERIOR, SIGUIENTE, Salir), so a late onFinish
     * cannot open Pause_4 over the screen already chosen. CONTINUAR clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds, written on each tick while running. CONTINUAR restarts
     * from this value, so the resumed count picks up at the last tick before the pause.
     */
    private long timeRemaining =0;

    /**
     * The exercise data below is set once in onCreate and read by the listeners for the voice
     * text, the detail screen and the gif.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Para obtener la informacion
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise. The count resumes only through CONTINUAR,
        // because the dialog does not clear isPaused.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(MainActivity3.this);
            }
        });

        // EDITAR ------NOMBRE-------DESCRIPCION-------GIF-------VIDEO-------IMAGEN-------------EJERCICIO-SIGUIENTE----------------//
        ejercicioName = getResources().getString(R.string.trx_02); // Nombre del titulo
        ejercicioDesc = getResources().getString(R.string.trx_02); // Descripcion del titulo
        ejercicioGif = "trx_02.gif"; // Gif en movimiento
        ejercicioVideo = "S8EtXsz4uhk"; // Video
        // Resource ids, used only to fill the class image and the tool image below.
        int detailClase = R.drawable.clases_b_06; // Imagen de la clase
        int tool1 = R.drawable.ic_tool_8; // Ejemplo TRX
        ejercicioNext = getResources().getString(R.string.trx_01); // Nombre del siguiente ejercicio

        // Titulo gran del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(detailClase);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif animado del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the gif asset cannot be read, the exception is swallowed: the gif view stays empty
        // and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif); // Leer el gif desde assets
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // PARA ENVIAR INFORMACION A DetailActivityClases
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        // Imagen de herramienta necesario para el ejercicio
        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(tool1);

        // Pasar a DetailActivityClases
        LinearLayout relativeLayout = findViewById(R.id.info);
        // Opens the detail screen with the four exercise values as extras and pauses the count
        // first, so no time is lost while the user is away.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        // Sharedpreferences para tener los audios de sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion del ejercicio y anuncios
        duration = Integer.parseInt("20");
        // The banner view must be found before setUpBottomBanner, which loads an ad into it at
        // once.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Button CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a pause; pressing CONTINUAR while the count is running does
                // nothing, so no second timer is started.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The paused timer has already cancelled itself, so resuming means a new timer.
                // Example: paused at 12,345 ms left, the new timer starts from 12,345 ms.
                long resumeTime = timeRemaining;
                // Cancels any timer still held before replacing it. Without this, two timers could
                // tick and both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumeTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds left, rounded down: 12,999 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining ms divided by duration * 10, which is 200 for 20 seconds.
                            // Example: 15,000 ms gives 75, and the full 20,000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that comes after a pause or after the screen was left must not
                        // move to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Inicia el CountDownTimer en el tiempo restante
                countDownTimer.start();

                // Verifica si la voz está habilitada antes de reproducirla
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Button PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Stops the gif and announces the pause, but leaves the timer object alone. The next tick
        // sees isPaused, cancels the timer and leaves timeRemaining at its last value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Button ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither ticks on nor fires
                // onCountdownFinish.
                isPaused = true;
                // isCanceled also stops the running timer on its next tick. Without it,
                // onCountdownFinish could still fire and open Pause_4 after this activity has
                // moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    // Announces the pause text followed by this exercise's own name.
                    ttsManager.initQueue(texto1 + texto2);
                }
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                // No transition animation; finish removes this screen, so going back from the
                // pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as ANTERIOR, but it goes forward to Pause_4 and announces the next
                // exercise's name.
                isPaused = true;
                // This is the same as ANTERIOR, but it goes forward to Pause_4 and speaks the next
                // exercise's name.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto1 + texto2);
                }
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button Cerrar de la barra de abajo
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses the count. Dismissing the dialog does not resume;
        // CONTINUAR does.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing also pauses the count so the exercise waits while the share chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Barra de progreso y texto de segundos
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so as the progress value falls it empties from the other
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners are set; those listeners and the
        // timer callbacks only run after onCreate returns, so ttsManager is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cuenta atras del ejercicio
        int countdownTimeMillis = duration * 1000;
        // On a new instance the field is still null here, so this only matters if the setup runs
        // with a timer already held.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // First countdown: 20,000 ms with a 100 ms tick. Its callbacks follow the same rules as
        // the resume timer in CONTINUAR.
        countDownTimer = new CountDownTimer(countdownTimeMillis, 100) {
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
                onCountdownFinish();
            }
        };
        // The count starts as soon as the screen is created; no button press is needed.
        countDownTimer.start();
    }

    // Inicia y pausa la GIF segun la visibilidad de la actividad
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible. This does not change isPaused, so
        // a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Volver hacia atras si se pulsa
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the close dialog and pauses the count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Se ejecuta cuando termina la cuenta de segundos hacia atras
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto1 = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto1 + texto2);
        }
        // Same target as SIGUIENTE, so finishing the count and skipping forward lead to the same
        // pause screen.
        Intent i = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    // Ventana para el anuncio
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, and the ad is loaded as soon as the banner
        // view is set up.
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomBannerRequest);

        // Both callbacks are empty, so loading or closing an ad does not change the exercise
        // state.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    // Depende de ventana para el anuncio
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume and pause follow the activity's own onResume and onPause; the null
        // check covers a banner that was never found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Depende de ventana para el anuncio
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Depende de ventana para el anuncio
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish runs on a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Cuadrado de dialogo para que salga en caso de si se desea cerrar la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            Dialog cuadro = new Dialog(context);
            cuadro.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside closes the dialog, but like the close buttons this leaves
            // the exercise paused.
            cuadro.setCancelable(true);
            cuadro.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cuadro.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = cuadro.findViewById(R.id.buttonCerrar);
            Button buttonSalir = cuadro.findViewById(R.id.buttonSalir);
            Button buttonContinuar = cuadro.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cuadro.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Leaving the routine sets isCanceled so a pending finish cannot open
                            // Pause_4. finishAffinity then closes this task's activities before
                            // the class screen is opened.
                            isCanceled = true;
                            cuadro.dismiss();
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
                        }
                    });

            // Continuar only closes the dialog; the count stays paused until the screen's own
            // CONTINUAR button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cuadro.dismiss();
                        }
                    });
            cuadro.show();
        }
    }
}
