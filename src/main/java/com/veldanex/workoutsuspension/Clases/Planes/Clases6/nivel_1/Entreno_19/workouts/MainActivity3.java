/*
 * Runs a 35-second exercise that sits in the middle of the workout, between two pause screens.
 * Every click handler and the live CountDownTimer share isPaused, isCanceled and timeRemaining.
 * Buttons only change the flags, and the timer checks them on each 100 ms tick and again in
 * onFinish. Pausing lets the timer stop itself, and continuing builds a new timer from
 * timeRemaining. The timer end, either arrow and the exit dialog each start another activity and
 * close this one, and they set the flags first so a stale timer cannot navigate as well.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise in this workout. A countdown drives the timer text and progress
 * bar. When it ends, or the right arrow is pressed, it moves on to Pause_4. The left arrow goes to
 * Pause_3 instead.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Default preferences. The handlers read "voz" for speech and onCountdownFinish reads "pito"
     * for the whistle, and both are treated as on when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Exercise length in seconds. It also sets the progress scale, so it must stay above zero.
     */
    private int duration;

    /**
     * Set by info, details, pause, share, close, back and both arrows, and cleared only by
     * continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that neither a tick nor onFinish acts after the
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, used by continue as the new
     * timer length. It starts at 0, so a pause before the first tick leaves nothing stored.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving on to Pause_4.
     */
    String ejercicioNext;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Vertical
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //-----------------------------------------------------------------------------------------------------------

        setContentView(R.layout.activity_clase_ejercicio);

        //-----------------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------------

        //Info ejercicio
        ImageView buttonInfoPlay_1 = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and nothing resumes it when the dialog closes. The
        // user must press continue.
        buttonInfoPlay_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(MainActivity3.this);
            }
        });

        //-----------------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------------

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name of the GIF, also passed to the detail screen.
        ejercicioGif = "z38"+ ".gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        //Imagen principal ejercicio
        ImageView imagen_Ejercicio = findViewById(R.id.image);
        imagen_Ejercicio.setImageResource(R.drawable.clases_06);

        //Poner nombre al ejercicio
        TextView text_Ejercicio = findViewById(R.id.titulo);
        text_Ejercicio.setText(ejercicioName);

        //gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory because the view takes a byte array. If the asset is
            // missing, the IOException is swallowed and the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //texto ejercicio

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo;

        //Imagenes textos
        ImageView imagen_Ejercicio_1 = findViewById(R.id.ejer3);
        imagen_Ejercicio_1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = findViewById(R.id.info);
        // The detail screen opens on top of this one. When it returns, onStart restarts the GIF,
        // but the countdown stays paused until continue.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc" , desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //-----------------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion de tiempo ejercicio en segundos
        duration = Integer.parseInt("35");

        //BANNER 1
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //-----------------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------------

        //Boton continuar
        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the paused state is checked, so the new timer gets whatever timeRemaining
                // holds, including 0.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Repetir el contador cuando se oprime continuar
                long remainingTime = timeRemaining;
                // Cancels the old timer in case it has not yet reached a tick that cancels it, so
                // two timers never update the views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel only set the flags, and the next tick that sees either
                        // flag cancels this timer. So stopping can lag by up to one 100 ms tick.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: 35000 ms left gives 35000 / 350 = 100, and
                            // 17500 ms gives 50, so the value falls from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The spoken continue cue is queued after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(soundText);
                }

            }
        });

        //Boton pausa
        ImageView Pausa = findViewById(R.id.pausa);
        // Pause queues speech and then sets the flag. The timer notices at its next tick, and
        // timeRemaining keeps the last value seen while running.
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(soundText);
                }
                isPaused = true;
            }
        });

        //Boton siguiente izquierda
        ImageView Siguiente_izquierda = findViewById(R.id.left);
        Siguiente_izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before leaving makes the running timer cancel on its next
                // tick. Without this, onFinish could still launch Pause_4 after this screen has
                // gone to Pause_3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getString(R.string.pausa) ;
                    String ejercicio = ejercicioName;
                    // The pause phrase and the name are joined with no separator. Going back
                    // speaks this exercise's own name.
                    ttsManager.initQueue(soundText + ejercicio );
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero transition animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton siguiente derecha
        ImageView Siguiente_derecha = findViewById(R.id.right);
        // Works like the left arrow, but it speaks the next exercise name and goes forward to
        // Pause_4, the same result as onCountdownFinish.
        Siguiente_derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getString(R.string.pausa) ;
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(soundText + ejercicio );
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar entrenamiento
        ImageView Cerrar = findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows as soon as it is constructed, and the countdown is then paused
                // behind it. It stays paused if the user closes or dismisses the dialog without
                // exiting.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView Compartir = findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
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

        //---------------------------------------------------------------------------------------------------------------------------------

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        // Obtener referencia al TextView
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeMillis = duration * 1000;
        // Started last in onCreate, after textView and progressBar are found, because its first
        // tick writes to both.
        countDownTimer = new CountDownTimer(timeMillis, 100) {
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

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts the GIF each time the screen becomes visible, whether or not the countdown is
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly. It opens the exit dialog and
     * pauses the countdown instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Exit confirmation dialog, shown as soon as it is constructed. Cerrar and Continuar only
     * dismiss it, and because it is cancelable a tap outside does the same. In each of these cases
     * the countdown stays paused.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            //no tiene barra de titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This stops the countdown so that its finish step cannot start Pause_4 after
                    // the user has chosen to exit.
                    isCanceled = true;
                    // Finalizar todas las actividades anteriores
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and the workout list is then started fresh.
                    finishAffinity();
                    // Regresar a la lista de clases principal
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));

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
     * Called when a countdown runs out. It zeroes the bar, plays the whistle if "pito" is on
     * (default on), announces the next exercise if voice is on, and then replaces this screen with
     * Pause_4.
     */
    private void onCountdownFinish() {
        // timeRemaining and the timer text are left as they are, because the screen is replaced
        // right after.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String soundText = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(soundText + ejercicio);
        }
        // finish follows startActivity, so back from Pause_4 does not return to this exercise.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Bottom
    private void setUpBottomBanner() {
        // Each request is tagged with the DEVICE_ID test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when an ad is closed.
            }


        });
    }

    //Bottom
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume calls follow this activity's own onPause and onResume.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //Bottom
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //Bottom
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a live timer from writing to views, or from launching Pause_4 in
        // onFinish, after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
