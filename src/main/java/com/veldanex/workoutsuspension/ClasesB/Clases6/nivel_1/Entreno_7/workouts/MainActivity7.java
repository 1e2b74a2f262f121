package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen of this routine: a 35-second countdown with a text readout, a progress
 * bar and optional speech. Pause_7 follows from the left button, and Pause_8 from the right button
 * or when time runs out. Each move finishes this screen.
 */
public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * The info, pause, share, close, back, left and right actions set this flag, and only the
     * continue button clears it. Every tick checks it together with isCanceled.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, by the left or right button or by exit in the close dialog,
     * so the timer does not reach onCountdownFinish. Only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. Every resumed timer starts from this value.
     */
    private long timeRemaining = 0;

    // Crea una variable para almacenar el AdView

    private AdView mBottomBanner;
    /**
     * The device ID passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer7;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is set, so the screen is built once in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Bloquea la orientación vertical
        setContentView(R.layout.activity_clase_ejercicio);

        //Crea información de los ejercicios
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the info dialog pauses the timer through isPaused; the running timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno7 dialogInfoClases6Nivel1Entreno7 = new DialogInfoClases6Nivel1Entreno7(MainActivity7.this);
            }
        });

        // Datos del ejercicio actual y del siguiente
        ejercicioName = getResources().getString(R.string.trx_12);
        // The description uses the same string resource as the name, so DetailActivityClases gets
        // the same text for both.
        ejercicioDesc = getResources().getString(R.string.trx_12);
        // The name is an asset path opened through getAssets() below. If no asset has that name,
        // the GIF view gets no bytes.
        ejercicioGif = "trx_12.gif";
        // Passed as is to DetailActivityClases under the "video" key.
        ejercicioVideo = "0ClPx1LCoBg";
        // The next exercise's name is spoken before moving on to Pause_8, both from the right
        // button and when the countdown ends.
        ejercicioNext = getResources().getString(R.string.trx_21);

        // Solo mostrar 3 ejercicios en la cabecera
        ejer11 = findViewById(R.id.ejer11);
        // Hiding ejer11 to ejer15 leaves only the first three header icons in view.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Obtiene la referencia del objeto ImageView
        ImageView image = findViewById(R.id.image);
        // Establece la imagen de cabecera en el ImageView
        image.setImageResource(R.drawable.clases_b_06);

        // Obtiene la referencia del objeto TextView
        TextView tituloTextView = findViewById(R.id.titulo);
        // Establece el titulo en el TextView
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the screen keeps working without an animation and the timer
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si no se puede cargar el gif, se continúa sin animación
        }

        // Almacena los elementos para utilizarlos en la acción onClick
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //El layout de colores en la cabecera
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        // Establece un evento OnClickListener en el LinearLayout
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the exercise. The timer stops on its next tick
                // and is not restarted on return, so the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                // Iniciar un Intent para abrir el DetailActivityClases
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                // The extras carry the local copies made above, not the fields.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Obtiene las preferencias y la duración del ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds here rather than read from the preferences loaded
        // just above.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        // Linkar el banner

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Carga el ad banner
        setUpBottomBanner();

        //Crear botón para comenzar o reaunudar
        ImageView continuarButton = findViewById(R.id.continuar);
        // Resuming starts a new timer from the last saved timeRemaining, because a paused timer
        // has cancelled itself and cannot be restarted. timeRemaining is 0 until the first timer
        // has ticked.
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only while paused. While a timer runs unpaused the flag is false,
                // so a repeated press cannot start a second timer beside it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts. If either were left
                // true, the new timer's first tick would cancel it at once.
                isCanceled = false;
                long cuentaAtras = timeRemaining;

                // Añade lógica para contar hacia atrás

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never write
                    // to the bar at the same time.
                    countDownTimer.cancel();
                }
                // The new timer keeps the divisor duration * 10 of the full length. Resuming from
                // 17500 ms therefore puts the bar back at 50 and the readout at 17.
                countDownTimer = new CountDownTimer(cuentaAtras, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked on every tick because pausing never stops the
                        // timer directly. The timer stops itself here within about 100 ms.
                        if (!isPaused && !isCanceled) {
                            // Se actualiza el texto del TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Se actualiza el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // This saved value is where the continue button resumes from.
                            timeRemaining = millisUntilFinished; // Actualiza la variable timeRemaining
                        } else {
                            // Si isPaused o isCanceled es true, cancela el countdownTimer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or cancel flag was set does not open
                        // Pause_8.
                        if (isPaused || isCanceled) return;
                        // Termina el ejercicio y pasa a la pausa siguiente
                        onCountdownFinish();
                    }

                }.start();

                // TTS cuando se reanuda el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate. That is fine, because clicks
                    // only arrive after onCreate has finished.
                    ttsManager.initQueue(audio);
                }
            }
        });

        //Crear botón para pausar
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(audio);
                }
                // The timer is not cancelled here. It sees this flag on its next tick, within
                // about 100 ms, and cancels itself, so timeRemaining keeps the last value it
                // saved.
                isPaused = true;
            }
        });

        //Crear botón para retroceder
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes sure any running timer stops, so it cannot fire
                // onCountdownFinish after this screen has closed.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    // The pausa string is followed directly by the current exercise's name, with
                    // no separator added.
                    voz += ejercicioName;
                    ttsManager.initQueue(voz);
                }
                // Going back opens Pause_7 and going forward opens Pause_8. Each time, finish()
                // removes this screen from the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0,0 turns off the transition animation, so the exercise and pause
                // screens swap without any animation.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Crear botón para avanzar
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The same rule applies with the next exercise's name, matching the text
                    // spoken when the countdown ends.
                    String voz = getResources().getString(R.string.pausa);
                    voz += ejercicioNext;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Crear botón para cerrar la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v->{
            // The dialog shows itself from its constructor, so the instance is not kept.
            new DialogCerrarRutina(MainActivity7.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        //Botón para Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise, and returning from the chooser does not resume it.
        buttonShare.setOnClickListener(v->{
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        });

        // Obtiene progressBar
        progressBar = findViewById(R.id.progressBar);
        // Se invierte la barra de progreso
        progressBar.setRotation(180);

        // Obtiene textView
        textView = findViewById(R.id.timer);

        // Gestión de la voz (TTS) del ejercicio
        ttsManager = new TTSManager();
        // TTS is set up before the first timer starts, so onCountdownFinish can queue speech.
        ttsManager.init(this);

        // Configurar la duración del temporizador en milisegundos
        long timerDuration = duration * 1000;
        // 35 seconds gives 35000 ms, ticking every 100 ms. The first tick shows 35 and a full bar
        // (35000 / 350 = 100). Integer division shows 0 for the last second and drops the bar to 0
        // below 350 ms.
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Se actualiza el texto del TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Se actualiza el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Only unpaused ticks save this value, so a resume can repeat up to one 100 ms
                    // tick.
                    timeRemaining = millisUntilFinished; // Actualiza la variable timeRemaining
                } else {
                    // Si isPaused o isCanceled es true, cancela el countdownTimer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Termina el ejercicio y pasa a la pausa siguiente
                onCountdownFinish();
            }

        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it starts in onStart and stops in onStop. It runs
        // again after returning from another screen even if the timer is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses and asks for confirmation through
        // DialogCerrarRutina.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when a timer runs out without being paused or cancelled. The order is: clear the
     * bar, play the whistle (unless "pito" is false), speak the next exercise, then replace this
     * screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // A missing "pito" preference counts as on, so the whistle plays unless it is stored as
        // false. "voz" below uses the same default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    /*******************************
     Configuración del anuncio de banner inferior
     ******************************/
    private void setUpBottomBanner() {
        // Carga el banner inferior
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after the load request. Both callbacks are empty, so the order
        // has no effect.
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
    // Anuncio
    @Override
    public void onResume() {
        super.onResume();
        // The banner calls follow the activity's lifecycle: resume, pause and destroy.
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
        // Cancelling here stops further ticks from updating the views or opening Pause_8 after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation dialog for leaving the routine. It is built and shown from within its
     * constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context); // Context, this, etc.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside tap only closes the dialog. isPaused stays set,
            // and the timer remains stopped.
            dialog.setCancelable(true);
            // The dialog window's background is made transparent, so only the shape drawn by the
            // layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Establecer fondo transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and "continue" only dismiss the dialog. The exercise stays paused
            // until the continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mark the screen as cancelled first, so the timer cannot move on to Pause_8
                    // while the routine is being closed.
                    isCanceled = true;
                    // Cierra las actividades de la rutina
                    dialog.dismiss();
                    // finishAffinity closes every activity in this task. The routine screen is
                    // then started from the application context as the new landing screen.
                    finishAffinity();
                    // Vuelve a la pantalla del entreno
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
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
