/*
 * Runs a ten-second rest countdown between two workout exercises, showing the next exercise's
 * title, looping GIF and description link. A single CountDownTimer drives the countdown text and
 * progress bar. The click handlers stop it only by setting the shared isPaused and isCanceled
 * flags, which both the timer callbacks and the resume handler read. When the countdown ends
 * unpaused, it plays an optional whistle, speaks the exercise name, opens MainActivity7 and clears
 * the task. Resuming builds a fresh timer from the last recorded remaining time, while the left
 * and right arrows jump straight to MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close, back and the arrow buttons, and cleared only by the
     * continuar button; while true, timer ticks cancel themselves and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (arrows or the exit dialog), so a timer still running
     * cannot fire onFinish and launch MainActivity7 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it stays 0 until the first tick records it,
     * and the continuar handler restarts the countdown from this value.
     */
    private long timeRemaining = 0 ;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the preceding exercise, spoken only when the left arrow goes back to MainActivity6.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoTitulo = findViewById(R.id.buttonInfoClases);
        buttonInfoTitulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is paused, not cancelled, so after the info dialog the user must press
                // continuar to resume the countdown.
                isPaused = true;
                DialogInfoClases6Nivel1Entreno4 dialogInfoClases6Nivel1Entreno4 = new DialogInfoClases6Nivel1Entreno4(Pause_7.this);
            }
        });

        // ejercicio anterior
        ejercicio0Name =getResources().getString(R.string.z49);

        // ejercicio a mostrar
        ejercicioName =getResources().getString(R.string.z52);
        ejercicioDesc =getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        // titulo ejercicio
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // gif ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; on
        // IOException the view stays blank and the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // indicador de ejercicios realizados
        ImageView imageView = (ImageView) findViewById(R.id.ejer7);
        // Tints the ejer7 indicator with colorRojo using SRC_IN, so only the icon's opaque pixels
        // take the colour.
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // imagen bg
        ImageView bgImagen = (ImageView) findViewById(R.id.image);
        bgImagen.setImageResource(R.drawable.clases_06);

        // layout info ejercicio
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and it stays paused on return;
                // onStart restarts only the GIF, not the timer.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // banner
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferencias y duración fija de la pausa
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds; every millisecond and progress calculation in this class scales
        // from it.
        duration = Integer.parseInt("10");

        // Inicializa progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it visually drain from the other end as the
        // progress value falls.
        progressBar.setRotation(180.0f);

        // Inicializa textView
        textView = (TextView) findViewById(R.id.timer);

        // Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //*** Timer ***//

        // Iniciar el temporizador con la duración completa
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets flags, and the next tick sees them and cancels the
                // timer. So up to one more tick of 100 ms can pass before it stops.
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del contador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si se detiene el temporizador, cancelar el temporizador actual
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // Prevents navigation when the countdown runs out while paused or after the user
                // has already left through another path.
                if (isPaused || isCanceled) return;
                // Reproducir sonido al finalizar la pausa
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Clears the bar before leaving so it does not show the last tick's value during
                // the switch.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // quitas animación inicio
                // finishAffinity closes this activity and those beneath it in the task, so back
                // from MainActivity7 does not return to this pause screen.
                finishAffinity(); // finish Activity y todos lo que están por debajo
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor shows itself immediately, and pausing right after it
                // still takes effect because show does not block.
                DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not end and navigate away while the
                // chooser is open.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuarPausa = findViewById(R.id.continuar);
        continuarPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the timer is running, so a second timer cannot be started
                // on top of the first.
                if (!isPaused) return;
                // continuar - voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Tiempo restante de la pausa
                long miliseg = timeRemaining;

                // Needed because a pause and resume within one 100 ms interval leave the old timer
                // uncancelled, and without this both timers would tick and both could fire
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(miliseg, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del contador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso de la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si se detiene el temporizador, cancelar el temporizador actual
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The resumed timer keeps the same guard, so pausing it again and leaving
                        // by another path cannot trigger a second navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // TTS
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // quitas animación inicio
                        finishAffinity(); // finish Activity y todos lo que están por debajo
                    }
                }.start();
            }
        });

        // Pausar el temporizador
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer notices on its next tick and cancels
                // itself, leaving timeRemaining at the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                // pausa - voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Button de navegacion
        ImageView boton_left = findViewById(R.id.left);
        boton_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and blocks its
                // onFinish, since this handler navigates on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // quitas animación inicio
                // Unlike the natural end of the countdown, the arrows call finish rather than
                // finishAffinity, so only this activity is removed from the back stack.
                finish(); // finish Activity
            }
        });

        ImageView boton_right = findViewById(R.id.right);
        boton_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the pause and goes straight to the upcoming exercise,
                // announcing its name as the normal finish would, but without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // quitas animación inicio
                finish(); // finish Activity
            }
        });
    }

    // start and stop gifimage
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF animates only while the activity is visible, regardless of
        // the timer's pause state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * super.onBackPressed is not called, so back never closes the screen directly; it opens the
     * exit dialog and pauses the countdown instead.
     */
    @Override
    public void onBackPressed() {
        // disable going back to the MainActivity
        DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request is built with DEVICE_ID registered as a test device; the listener callbacks are
     * empty, so load and close events have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause so it can pause and resume along
        // with the screen; the null checks cover a banner view that was not found.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from updating views and keeps onFinish from starting
        // MainActivity7 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so creating an instance is
     * enough; it uses the outer activity's isCanceled, finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, like the close
            // and continue buttons, with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the timer stays paused until the continuar button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled before finishing so no pending timer callback can still open
                    // MainActivity7 after the user chose to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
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
}
