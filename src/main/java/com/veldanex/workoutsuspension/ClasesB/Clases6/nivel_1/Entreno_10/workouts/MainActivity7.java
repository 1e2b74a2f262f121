/*
 * Runs one timed step of a sequence: it shows a title, a GIF read from assets and a 20-second
 * countdown on a circular bar with a number, then opens Pause_15 when the count ends. Pause,
 * continue, info, details, share, close and back all share the isPaused and isCanceled flags. Each
 * running timer checks those flags on every 100 ms tick; once either is set, it calls cancel on
 * itself and keeps the last live value in timeRemaining, from which continue builds a new timer.
 * The left arrow goes to Pause_7 and the right arrow to Pause_15, and the close dialog can exit to
 * Clase6Nivel1Entreno10. The "voz" and "pito" preferences control every voice prompt and the
 * whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.DialogInfoClases6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Given to the ad request builder in setUpBottomBanner as a test-device id.
     */
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Built near the end of onCreate; the listeners that speak only fire after onCreate returns,
     * so it exists by then.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * True while the countdown must stay stopped; info, details, pause, share, close, back and
     * both arrows set it, and only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the step (arrows or exiting the routine) so the live timer stops and its
     * onFinish does not also start a pause screen; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; continue's new timer
     * starts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Step length in seconds; 20 gives a 20000 ms first timer and a progress divisor of 20 * 10 =
     * 200.
     */
    private int duration;
    /**
     * The title is shown and passed to the details screen, the GIF value is an asset file name,
     * and ejercicioNext is spoken when announcing what follows.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Loaded in setUpBottomBanner, then paused, resumed and destroyed along with the activity
     * lifecycle.
     */
    private AdView mBottomBanner;

    /**
     * Builds the screen and wires every button; the first countdown starts last, after
     * progressBar, textView and ttsManager exist, because its ticks and finish use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and marks the step paused; the timer notices on its next tick and
        // stops.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06); // Nombre del próximo ejercicio

        ImageView image = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);

        image.setImageResource(R.drawable.clases_b_06);
        titulo.setText(ejercicioName);

        // Cargar el GIF desde la carpeta "assets"
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The full asset is read into memory since the GIF view is given a byte array rather
            // than a stream.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifData = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si no se puede cargar el GIF, se continúa sin animación
        }

        // Final copies captured by the details listener, fixed at their values at this point.
        final String tituloFinal = ejercicioName;
        final String descFinal = ejercicioDesc;
        final String gifFinal = ejercicioGif;
        final String videoFinal = ejercicioVideo;

        // Icono del ejercicio
        ImageView ejer7 = findViewById(R.id.ejer7);

        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The details screen receives title, description, GIF file name and video key
                // under "titulo", "desc", "gif" and "video"; opening it pauses the step.
                Intent details = new Intent(MainActivity7.this, DetailActivityClases.class);
                details.putExtra("titulo", tituloFinal);
                details.putExtra("desc", descFinal);
                details.putExtra("gif", gifFinal);
                details.putExtra("video", videoFinal);
                startActivity(details);
            }
        });

        // Holds the "voz" and "pito" switches checked before each prompt and whistle; an absent
        // key means enabled.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while running, so extra taps cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Restablecer el estado de cancelación
                // Resuming builds a new timer from the last saved tick rather than restarting the
                // earlier one, which continue cancels first. timeRemaining starts at 0, so a new
                // timer built with 0 finishes at once and calls onCountdownFinish.
                long remainingTime = timeRemaining; // Usar el tiempo restante en lugar del tiempo total
                // The previous timer is cancelled first so only one timer writes to the views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) { // Usar el tiempo restante
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si está en pausa o cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration here is the field (20), as the local of that name comes
                            // later in onCreate; 20000 / 200 gives 100 and 7300 / 200 truncates to
                            // 36.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el porcentaje restante
                            progressBar.setProgress(progress); // Establecer el progreso en la barra
                            // Written only on live ticks, so after a pause it keeps the value from
                            // the last tick before the flag was seen.
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está en pausa o cancelado
                        }
                    }

                    public void onFinish() {
                        // A paused or cancelled timer ends without effect, so only an
                        // uninterrupted countdown reaches the next screen.
                        if (isPaused || isCanceled) return;
                        // Llamar al método onCountdownFinish()
                        onCountdownFinish();
                    }
                }.start();

                // The prompt is spoken once the new timer is already running.
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled){
                    String continue_ = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continue_);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops immediately, while the countdown stops on the timer's next tick
                // once isPaused is set below.
                gifImageView.stopAnimation();

                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true; // Establecer que el temporizador está en pausa
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags go up before leaving, so the live timer stops on its next tick and
                // its onFinish cannot start another pause screen.
                isPaused = true; // Establecer que el temporizador está en pausa
                isCanceled = true; // Estado de cancelado

                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled){
                    // Back announces the current title; the right arrow and the natural end
                    // announce ejercicioNext.
                    String pausa = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                // Crear un Intent para abrir Pause_7
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);

                // Iniciar Pause_7
                startActivity(intent);
                overridePendingTransition(0, 0); // Deshabilitar la animación de transición
                // finish drops this step, so going back from Pause_7 does not return here.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the left arrow but goes to Pause_15, the same screen the natural end
                // opens.
                isPaused = true; // Establecer que el temporizador está en pausa
                isCanceled = true; // Estado de cancelado

                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled){
                    String pausa = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                // Crear un Intent para abrir Pause_15
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);

                // Iniciar Pause_15
                startActivity(intent);
                overridePendingTransition(0, 0); // Deshabilitar la animación de transición
                finish();
            }
        });

        // Cabecera con botón cerrar y compartir
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses here; the dialog's close and continue buttons keep isPaused true, so
                // the countdown restarts only through continue.
                new DialogCerrarRutina(MainActivity7.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        // Boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser after pausing the
                // step.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // TIMER ..info progressbar number-textview
        // Inicializar el progreso circular
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a circle; its value falls from 100 to 0 as time runs out.
        progressBar.setRotation(180);

        // Inicializar el número en el centro del progreso circular
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // tmp duration y creamos un temporizador
        long duration = this.duration * 1000; // Convertir a milisegundos
        // First timer, 20000 ms with 100 ms ticks; the field is read as
        // MainActivity7.this.duration because the local duration in milliseconds shadows it here.
        countDownTimer = new CountDownTimer(duration, 100) { // Intervalo de 100 milisegundos
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si está en pausa o cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10)); // Calcular el porcentaje restante
                    progressBar.setProgress(progress); // Establecer el progreso en la barra
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Llamar al método onCountdownFinish()
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * Runs after onCreate and on every return; it restarts only the GIF and leaves isPaused alone,
     * so a paused countdown stays stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación del GIF
        gifImageView.startAnimation();
    }

    /**
     * The GIF stops while the screen is hidden; the timer stays governed by its flags.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Detiene la animación del GIF
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog; creating an instance shows it immediately, and the object holds no
     * state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            // Crear el dialog_box
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Eliminar el title bar
            dialog.setCancelable(true); // Poder cerrar el dialog_box desde fuera
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Establecer background transparente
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before leaving so the timer stops on its next tick and its onFinish does
                    // not open a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task sharing
                    // its affinity, after which the routine's start screen is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the step stays paused until continue is tapped.
                    dialog.dismiss();
                }
            });

            // Mostrar el cuadro de dialogo /dialog_box
            dialog.show();
        }
    }

    /**
     * Without a super call, back never closes the screen itself; it shows the exit dialog and
     * pauses the step.
     */
    @Override
    public void onBackPressed() {
            new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método que se llama cuando el temporizador ha finalizado
    private void onCountdownFinish() {
        // Only reached from a timer's onFinish with both flags clear; it empties the bar, then
        // plays the whistle and speaks the next title if allowed, then hands over to Pause_15.
        progressBar.setProgress(0);

        boolean pitoEnabled = sharedPref.getBoolean("pito", true);
        if (pitoEnabled){
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean vozEnabled = sharedPref.getBoolean("voz", true);
        if (vozEnabled){
            String pausa = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(pausa);
        }

        // Pause_15 is also where the right arrow leads.
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0, 0); // Deshabilitar la animación de transición
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice flags requests from the device with this id as test requests.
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
        // Cancelling here keeps ticks from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
