/*
 * Runs one 40-second exercise screen of a workout sequence. It loads the exercise GIF from assets,
 * shows the remaining seconds and a progress bar, and on completion opens Pause_15 with an
 * optional whistle and spoken cue. All timer callbacks share the flags isPaused and isCanceled: a
 * tick that finds either set cancels its timer, and onFinish then skips navigation. Resume creates
 * a new timer from timeRemaining, the value stored by the last unpaused tick. The left and right
 * arrows set both flags before switching to Pause_9 or Pause_15, so the countdown can't navigate a
 * second time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Exercise data assigned at the start of onCreate. The first four values go to the detail
     * screen, and ejercicioNext is spoken when the screen hands over to the next pause.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the exercise (info, detail, pause, close, share, back);
     * cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left, so the current timer's remaining callbacks do nothing.
     * Resume resets it.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The progress formula divides by duration * 10, so the full time
     * maps to 100.
     */
    private int duration;
    /**
     * Last remaining time seen by an unpaused tick; starts at 0 before the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ic_info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise; the timer stops at its next tick.
        ic_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(MainActivity9.this);
            }
        });

        // Variables Ejercicio
        ejercicioName = this.getResources().getString(R.string.trx_07);
        ejercicioDesc = this.getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = this.getResources().getString(R.string.trx_08);

        // Establecer la imagen y el título
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read into a byte array because GifImageView is fed raw bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede cargar, se continúa sin animación
        }
        // Final copies captured by the detail listener below.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        // Sets the icon of the ejer9 view; ejer11 to ejer15 are hidden further down.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown can't finish while the user is
        // away.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio en segundos
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView siguiente = findViewById(R.id.continuar);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume is ignored unless paused; otherwise it would start a second timer next to
                // the running one.
                if (!isPaused) return;
                // Reanudar la animación del GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The paused timer may not have ticked yet since the pause, so it is cancelled
                // explicitly.
                if (timer != null) {
                    timer.cancel();
                }
                // Reiniciar el temporizador desde el tiempo restante
                timer = new CountDownTimer(timeRemaining, 100) {
                    // Example: resuming with 12 800 ms left shows 12 and progress 12800 / 400 =
                    // 32. The timer then counts to zero and finishes as the first one would.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar tiempo restante
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                // Started before the spoken cue is queued, so the countdown doesn't wait on
                // speech.
                timer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsWeiter);
                }
            }
        });

        ImageView icPause = findViewById(R.id.pausa);
        icPause.setOnClickListener(new View.OnClickListener() {
            // The pause only raises the flag. The timer cancels itself at its next tick, and
            // timeRemaining keeps the value resume will use.
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsPause);
                }

                isPaused = true;
            }
        });

        ImageView ejercicioAnterior = findViewById(R.id.left);
        // Leaves for Pause_9 and announces the current exercise. Both flags are raised first, so
        // the live timer stops and its onFinish can't open Pause_15 as well.
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsToNext = getResources().getString(R.string.pausa);
                    String ttsNext = ejercicioName;
                    ttsManager.initQueue(ttsToNext + ttsNext);
                }

                // Lógica para cargar la pausa anterior
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);

                MainActivity9.this.overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        ImageView ejercicioNextButton = findViewById(R.id.right);
        // Skips to Pause_15, the same screen onCountdownFinish opens, announcing ejercicioNext.
        // finish keeps this screen off the back stack.
        ejercicioNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsToNext = getResources().getString(R.string.pausa);
                    String ttsNext = ejercicioNext;
                    ttsManager.initQueue(ttsToNext + ttsNext);
                }

                // Lógica para cargar la siguiente clase o actividad
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);

                MainActivity9.this.overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Closing or continuing the dialog leaves the exercise
        // paused until resume is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ic_share = findViewById(R.id.buttonShare);
        // Pauses and shares the store link as plain text through the system chooser.
        ic_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();

                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Obtener referencia a la ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotar la ProgressBar 180 grados
        progressBar.setRotation(180);
        // Obtener referencia a la TextView
        textView = findViewById(R.id.timer);
        // Inicializar el TTS
        ttsManager = new TTSManager();
        // Initialized after the listeners are attached; they only use it on later clicks.
        ttsManager.init(this);

        // Crear y configurar el CountDownTimer personalizado
        long totalTime = duration * 1000L; // Convertir duration a milisegundos
        // Total of 40 * 1000 = 40 000 ms, computed as a long.
        timer = new CountDownTimer(totalTime, 100) { // Actualizar cada 100 ms
            // Example: at 40 000 ms left the timer text reads 40 and progress is 40000 / 400 =
            // 100. At 20 000 ms it reads 20 with progress 50.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar tiempo restante
                }
            }

            // Only a run that was never paused or cancelled reaches onCountdownFinish; a stopped
            // one returns without navigating.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador
        timer.start();
    }

    /**
     * The GIF animates only while the screen is visible; onStop halts it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Close and continue dismiss it;
     * the exit button ends the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shapes visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ic_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btn_SalirEntreno = dialog.findViewById(R.id.buttonSalir);
            Button btn_ContinuarEntreno = dialog.findViewById(R.id.buttonContinuar);

            ic_cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn_SalirEntreno.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // finishAffinity then closes this activity and those below it sharing its
                    // affinity, and Clase4Nivel2Entreno2 is started in their place.
                    isCanceled = true; // Cancelar el temporizador
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));
                }
            });

            btn_ContinuarEntreno.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Back shows the exit dialog and pauses instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método para manejar cuando el temporizador ha finalizado
    private void onCountdownFinish() {
        // Reached only from an uninterrupted onFinish. It empties the bar, then plays the whistle
        // and the "pausa" + next-exercise cue when their preferences, on by default, allow.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttsToNext = getResources().getString(R.string.pausa);
            String ttsNext = ejercicioNext;
            ttsManager.initQueue(ttsToNext + ttsNext);
        }

        // Cargar la siguiente actividad
        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);

        // Desactivar la animación de transición
        overridePendingTransition(0, 0);

        // Terminar la actividad actual para evitar volver a ella con el botón de retroceso
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the given device as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the ad's load or close has no effect on the workout.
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
        // Keeps the banner in step with the activity lifecycle, pausing and resuming it with the
        // screen.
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
        // Cancelling here stops any later tick or onFinish from updating views or opening Pause_15
        // after destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
