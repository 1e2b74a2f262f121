package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * This is the length of the exercise in seconds. The progress divisor duration * 10 assumes it
     * is the same value the running timer was started with.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    // Variables del BottomBanner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * isPaused stops the countdown at its next tick and blocks onFinish, and only continuar clears
     * it. isCanceled is set when leaving the screen and is cleared only on resume.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * This holds the remaining milliseconds from the last tick that ran unpaused. It stays 0 until
     * the first such tick, and a paused tick does not update it. A resume therefore continues from
     * the last running tick, up to one 100 ms interval before the pause.
     */
    private long timeRemaining = 0;

    /**
     * These are set once in onCreate and never changed afterwards.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation never recreates the activity, which would run onCreate
        // again and start a fresh 35-second timer partway through the exercise.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise: the animation stops and the timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                // This only opens the dialog. Resuming is left to the continuar button.
                new DialogInfoClases4Nivel1Entreno2(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        ImageView ejer7 = findViewById(R.id.ejer7);

        // These are final copies of the strings read just above, captured for the info click
        // listener and passed to the detail screen as extras.
        final String titulo_1 = ejercicioName;
        final String desc_1 = ejercicioDesc;
        final String gif_1 = ejercicioGif;
        final String video_1 = ejercicioVideo;

        image.setImageResource(R.drawable.clases_04);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened, the exception is swallowed and the view is left
            // without a GIF. The rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory and handed to the view as bytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going to the detail screen also pauses, so time does not run out while the user
                // is reading.
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear el Intent para abrir DetailActivity
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_1);
                intent.putExtra("desc", desc_1);
                intent.putExtra("gif", gif_1);
                intent.putExtra("video", video_1);
                // Coming back from the detail screen runs onStart, which restarts the GIF.
                // isPaused stays true, so the countdown waits for continuar.
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);

        // Only ejer7 gets an icon on this screen, and these five are hidden.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 35 seconds. Both timers and the progress scale derive from this
        // value.
        duration = Integer.parseInt("35");

        // Configurar el BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Obtener la referencia a la ImageView del botón de continuar
        ImageView avButton = findViewById(R.id.continuar);

        avButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuar does nothing while the countdown is running, so repeated taps cannot
                // stack a second timer on top of the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                // Reactivar el temporizador con el tiempo restante
                isPaused = false;
                isCanceled = false;

                // This is only reached after a pause, when the old timer has normally cancelled
                // itself on a tick already. Cancelling again covers a pause whose tick has not run
                // yet, so two timers never run together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer starts from the saved timeRemaining, since the previous one,
                // cancelled first, cannot be restarted. The flags are cleared just above so the new
                // timer's first tick is not cancelled straight away.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Calcular los segundos restantes y establecerlos en el TextView
                            long secondsRemaining = millisUntilFinished / 1000;
                            // Integer division floors, so 34999 ms shows 34 and the last partial
                            // second shows 0.
                            textView.setText(String.valueOf(secondsRemaining));

                            // Calcular el progreso inverso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0. The value falls from 100
                            // towards 0 as time runs out.
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reaching zero while paused or cancelled does nothing. The screen moves
                        // on only when a timer finishes unpaused.
                        if (isPaused || isCanceled) return;
                        // Lógica para cuando el temporizador haya terminado
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on until the user turns it
                // off. ttsManager is created near the end of onCreate, before any click can
                // happen.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Obtener la referencia a la ImageView del botón de pausa
        ImageView pausaButton = findViewById(R.id.pausa);

        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pause cue is queued before the flag is set. The timer stops at its next
                // tick, after saving the remaining time.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Obtener la referencia a la ImageView del botón anterior
        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself on its next tick, so it
                // does not keep ticking after this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Obteniendo la cadena a partir de los recursos
                    String baseString = getResources().getString(R.string.pausa);
                    // Acceder a las variables globales desde la actividad principal
                    String exerciseNameValue = ejercicioName;
                    // Concatenando la cadena base con el nombre del ejercicio
                    String text = baseString + exerciseNameValue;

                    ttsManager.initQueue(text);
                }

                // The back arrow goes to Pause_7 and announces the current exercise. The forward
                // arrow and the natural end both go to Pause_8 and announce ejercicioNext instead.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                // Iniciar la actividad
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so moving between exercise and
                // pause screens looks like one continuous screen. finish() removes this exercise
                // from the back stack.
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // Obtener la referencia a la ImageView del botón siguiente
        ImageView buttonnext = findViewById(R.id.right);

        buttonnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Obteniendo la cadena a partir de los recursos
                    String baseString = getResources().getString(R.string.pausa);
                    // Acceder a las variables globales desde la actividad principal
                    String exerciseNameValue = ejercicioNext;
                    // Concatenando la cadena base con el nombre del ejercicio
                    String text = baseString + exerciseNameValue;

                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                // Iniciar la actividad
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // Obtener la referencia a la ImageView del botón
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mostrar el diálogo para cerrar la rutina
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                // The dialog is already showing when the flag is set. The timer stops on its next
                // tick, at most 100 ms later.
                isPaused = true;
            }
        });

        // Obtener la referencia a la ImageView del botón
        ImageView buttonCompartir = findViewById(R.id.buttonShare);

        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the exercise as well, because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                // Agregando el general para compartir en aplicaciones
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // Plain text lets any app that accepts text appear in the chooser.
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so a shrinking value drains from the opposite side.
        progressBar.setRotation(180); // Rotar 180 grados
        textView = findViewById(R.id.timer);

        // init TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        long durationInMillis = duration * 1000; // Convertir segundos a milisegundos
        // The timer is started last because onTick writes to textView and progressBar, which are
        // only assigned just above. It counts down from 35000 ms with a tick every 100 ms, so
        // pause and cancel take effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Calcular los segundos restantes y establecerlos en el TextView
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));

                    // Calcular el progreso inverso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // This uses the same scale as the resumed timer, millisUntilFinished / 350, so
                    // 35000 ms maps to 100 and 3500 ms to 10. If duration changes, the divisor
                    // scales with it and the range stays 0 to 100.
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here, so pausing ends this timer outright. Resuming
                    // needs a new one built from timeRemaining.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This also keeps the next screen from opening twice. Once the arrows or Salir
                // have set isCanceled and started their own screen, a late finish is ignored.
                if (isPaused || isCanceled) return;
                // Lógica para cuando el temporizador haya terminado
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts in onStart and stops in onStop,
        // independently of the timer flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the workout. It opens the close dialog and pauses the timer, and leaving
     * only happens through "Salir".
     */
    @Override
    public void onBackPressed() {
        // Mostrar el diálogo de cierre en lugar de volver atrás
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when the countdown reaches zero. It plays the whistle and speaks the next
     * exercise, each only if its preference is on (both default to true), then moves on to
     * Pause_8.
     */
    private void onCountdownFinish() {
        // The last onTick can leave the bar a little above 0, so it is forced to 0 here.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Obteniendo la cadena a partir de los recursos
            String baseString = getResources().getString(R.string.pausa);
            // Acceder a las variables globales desde la actividad principal
            String exerciseNameValue = ejercicioNext;
            // Concatenando la cadena base con el nombre del ejercicio
            String text = baseString + exerciseNameValue;

            ttsManager.initQueue(text);
        }
        // Acción a realizar cuando el temporizador haya terminado
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
        finish();
    }

    // Métodos relacionados con el AdView
    private void setUpBottomBanner() {
        // The request is built with the device ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdClosed() { }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed together with the activity lifecycle. The
        // null checks cover callbacks that run before the banner is found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a countdown that is still running when the activity is destroyed
        // by some path other than the buttons, so it does not go on to onCountdownFinish and open
        // Pause_8 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();

    }

    /**
     * This is a confirmation dialog for abandoning the routine. Both the close icon and
     * "Continuar" only dismiss it and leave isPaused set, so the user has to press "continuar" to
     * resume the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog, with the same effect as Continuar:
            // the exercise stays paused.
            dialog.setCancelable(true);
            // The transparent window background leaves only the dialog layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                public void onClick(View v) {
                    // Marking the timer cancelled stops it on its next tick. finishAffinity clears
                    // this task's activities, and then the plan screen for this workout is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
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
