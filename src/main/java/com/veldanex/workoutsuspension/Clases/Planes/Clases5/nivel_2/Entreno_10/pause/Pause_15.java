/*
 * Runs a ten-second get-ready countdown before the next exercise of this workout, showing that
 * exercise's name and GIF, then opens it automatically. A timer ticking every 100 ms updates a
 * text label and a progress bar and saves the remaining time. When it finishes, it whistles and
 * speaks the exercise name if the preferences allow, then starts MainActivity15. Handlers pause
 * the countdown only by setting isPaused or isCanceled, and the timer cancels itself on its next
 * tick. The continuar view builds a fresh timer from the saved time. Side buttons jump to
 * MainActivity7 or MainActivity15, and closing goes through a confirmation dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is announced when stepping back, and ejercicioName is the upcoming exercise.
     * The other three values are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Duration is in seconds; both the timer length and the progress math derive from it.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * These two flags are the only way handlers stop a running timer, because both timer bodies
     * check them on every tick and again in onFinish. isPaused is cleared by continuar, while
     * isCanceled is set by the paths that leave the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last unpaused tick, and continuar restarts from this
     * value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Mantener la orientacion vertical de la Activity*/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown. The dialog does not resume it, so
                // the user has to tap continuar afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        // These final locals are what the info click listener captures and sends to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        /*Titulo del ejercicio*/
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        /*Imagen superior durante el ejercicio*/
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the header stays without
            // animation; the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        /*Cuadro de Informacion del ejercicio*/
        ImageView ejer8Image = (ImageView) findViewById(R.id.ejer8);
        //seteo la imagen al 8vo ImageView
        ejer8Image.setImageResource(R.drawable.ic_ejercicios);
        //***toda la logica del cambio de color de la imagen de fondo dinamico
        ejer8Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //***fin de la logica del cambio***
        ImageView imageBg = findViewById(R.id.image);
        imageBg.setImageResource(R.drawable.clases_05);
        /*Funcion del cuadro de informacion*/
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens with the countdown paused. Returning does not resume it:
                // onStart restarts the GIF, but the timer waits for continuar.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //AdMob Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Texto de Pause
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        //Tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        // The pause length is fixed at 10 seconds here. sharedPref is read only later, for the
        // "pito" and "voz" switches.
        String time = "10";
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        /*Inicio del servicio TTS*/
        ttsManager = new TTSManager();
        // TTS is initialized before the timer starts and before any handler can run, because every
        // voice path queues speech on this same manager.
        ttsManager.init(Pause_15.this);
        /*Iniciar el CountDowntimer*/
        mCountDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how a pause takes effect, so the timer stops on
                // the first tick after a handler sets a flag. The label, the bar and timeRemaining
                // keep their last unpaused values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows "9" and the label reads "0"
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives progress 100 and 4500
                    // ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A flag set shortly before completion blocks the automatic move, so a late pause
                // or exit never opens MainActivity15 behind the user.
                if (isPaused || isCanceled) return;
                /*Activacion del silbato*/
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                /*Activacion del TTS*/
                if (sharedPref.getBoolean("voz", true)) {
                    String proximoEjercicio = ejercicioName;
                    ttsManager.initQueue(proximoEjercicio);
                }
                progressBar.setProgress(0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, while the left and right buttons use plain finish instead.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                // Passing zero for both animations makes the screen switch instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        mCountDownTimer.start();
        //Cerrar la ejecucion de la clase
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing asks for confirmation, and the timer is paused while the dialog is open.
                // Choosing to stay in the dialog does not resume it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown too, and it stays paused after the chooser closes.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Acciones de la clase
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the timer is running is ignored, so it cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so only one timer can reach
                // onFinish and start MainActivity15.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time, but the progress math still
                // divides by the full duration. The bar therefore continues where it stopped: 4500
                // ms left resumes at 45.
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String proximoEjercicio = ejercicioName;
                            ttsManager.initQueue(proximoEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                mCountDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining untouched, and continuar later restarts from it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaVoz);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before navigating stops the running timer on its next tick
                // and blocks its onFinish, so it cannot open MainActivity15 after the user went
                // back. This path announces the previous exercise and opens MainActivity7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximoEjercicio = ejercicio0Name;
                    ttsManager.initQueue(proximoEjercicio);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead opens MainActivity15 at once. isCanceled keeps the running timer
                // from opening it a second time when it would have finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximoEjercicio = ejercicioName;
                    ttsManager.initQueue(proximoEjercicio);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, regardless of isPaused, so
        // the GIF can play while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // A back press opens the same close dialog as buttonClose instead of leaving the screen,
        // and it pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Metodo para inicializar el AdMob Banner Bottom de la Activity
    private void setUpBottomBanner() {
        //*** buscar servicio de publicidad Google*/
        AdRequest bottomAdRequest= new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //*** resume, pause y destroy del AdMob Bottom Banner**/
    //*** Llamado cuando la activity se reanuda desde un estado pausado*/
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //*** Llamado cuando la activity se pausa*/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();

        }
    }

    //*** Llamado cuando la activity se destruye*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending timer from firing onFinish and starting the next
        // exercise after this activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /*Cuadro de dialogo Cerrar Entrenamiento*/
    private class DialogCerrarRutina {
        /**
         * This inner class reads and writes the outer activity's isCanceled and calls its finish
         * and startActivity, so it only works inside Pause_15.
         */
        private DialogCerrarRutina(Context context) {

            //Configuracion inicial del cuadro de dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the timer from reaching onFinish. finish runs before
                    // startActivity, which still works because the activity is only marked as
                    // finishing, and then Clase5Nivel2Entreno10 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This button only closes the dialog; the countdown stays paused until the
                    // activity's continuar view is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
