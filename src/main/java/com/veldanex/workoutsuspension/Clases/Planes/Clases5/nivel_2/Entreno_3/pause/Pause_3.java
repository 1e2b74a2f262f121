/*
 * Runs a ten-second "get ready" countdown before the next exercise of this routine. It shows that
 * exercise's title, looping GIF and a draining progress bar, then whistles, speaks the exercise
 * name and jumps to MainActivity3. The countdown state lives in shared fields: the info, detail,
 * share, close, pause and arrow controls raise isPaused or isCanceled, and each tick checks them
 * and cancels the running timer. timeRemaining keeps the last tick so the continue control can
 * start a fresh timer from that point. The back key and close control open a confirm dialog
 * instead of leaving, and lifecycle callbacks drive the GIF, the banner and the final timer
 * cancel.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is also the divisor for the progress value in both
     * timers, so it must stay the full length when resuming.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Raised by every control that stops the countdown and checked at each tick and at finish;
     * only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving the screen so a pending tick or finish never opens another screen; the
     * continue control clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue control starts
     * its timer from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    /**
     * Name spoken when the back arrow returns to the previous exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /*Publicidad*/

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 is the value of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so this locks the screen to
        // portrait.
        int orientation = 1;
        setRequestedOrientation(orientation);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        /*=========================================================================================*/
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Pausar el GIF
            gifImageView.stopAnimation();
            // Raising the flag makes the next tick cancel the countdown, so it stays frozen while
            // the info dialog is open; the user resumes it with the continue control.
            isPaused = true;
            new DialogInfoClases5Nivel2Entreno3(Pause_3.this);

            }
        });
        /*=========================================================================================*/
        // Obtener los recursos de strings.xml (ejercicio 15, actividad actual)
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        /*=========================================================================================*/
        //valor del Titulo
        TextView TituloNameEjercicio = findViewById(R.id.titulo);
        TituloNameEjercicio.setText(ejercicioName);
        /*=========================================================================================*/

        // Mostrar el GIF correspondiente
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An unreadable asset leaves the GIF view without an image, and setup goes on with the
        // rest of the screen.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        /*=========================================================================================*/
        // Cambia el color de ImageView
        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_05);
        /*=========================================================================================*/
        // Envia los datos a DetailActivityClases
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        // Final copies captured by the click listener below and sent as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing and jumping to MainActivity3
                // while the detail screen is in front.
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /*=========================================================================================*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /*=========================================================================================*/
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        /*=========================================================================================*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration_pause = "10";
        // Parsed from a fixed string, so duration is always 10 here.
        duration = Integer.parseInt(duration_pause);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips it, so it empties in the opposite direction as the
        // count falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //Inicialice the Manager
        ttsManager = new TTSManager();
        // Set up here, before the timer or any control can queue speech through it.
        ttsManager.init(this);

        // 10 seconds gives 10000 ms, updated every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Start the timer
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Check if the paused or canceled variable is true to stop the timer
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Calculate the remaining time and update the text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate the progress and update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that reaches its end after a pause or exit must not whistle, speak or
                // navigate.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" settings count as on when they were never saved.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Advance to MainActivity3 when the timer finishes
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so back from MainActivity3 does not land on this countdown.
                finishAffinity();
            }
        }.start();
        /*=========================================================================================*/
        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object is enough, because its constructor builds and shows the
                // dialog.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_3.this);
                // Pausar el GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*=========================================================================================*/
        ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pausar el GIF
            gifImageView.stopAnimation();
            // The countdown is paused before the share chooser opens, so it can't run out while
            // the user is away.
            isPaused = true;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
        }
    });
        /*=========================================================================================*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so a tap while counting can't start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)) {
                    String text0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text0);
                }
                // Reanudar el GIF
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks and finish are not cut off by an
                // earlier pause.
                isCanceled = false;
                // Reanudar el progreso y el tiempo restante desde el tiempo pausado
                long remainingTime = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled before it is replaced, so only one timer updates the
                // text and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start a new timer with the remaining time
                countDownTimer = new CountDownTimer(remainingTime, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        //comprobamos que true para detener timer
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Calculate the remaining time and update the text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate the progress and update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit before the end stops the
                        // move to MainActivity3.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Advance to MainActivity3 when the timer finishes
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /*=========================================================================================*/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Sets the flag that the next tick acts on, then queues the spoken pause message
                // if voice is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text0);
                }
            }
        });
        /*=========================================================================================*/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //comprobamos que true para detener timer
                isPaused = true;
                // Both flags are raised so the running timer cancels on its next tick and its
                // finish can't open MainActivity3 over MainActivity2.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Go back to MainActivity2
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*=========================================================================================*/
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //comprobamos que true para detener timer
                isPaused = true;
                // Same flags as the back arrow, so the countdown can't fire a second jump to
                // MainActivity3 after this one.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Speak the exercise name
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Advance to MainActivity3
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*=========================================================================================*/
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including a return from the detail screen, even while
        // the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Pausar el GIF
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirm dialog for leaving the routine. It reaches the outer activity's flags and finish,
     * and its constructor shows it at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnCancelar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Salir
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelar el temporizador
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish only schedules closing, so starting the routine's main screen after
                    // it still works.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));
                }
            });
            // Continuar
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the continue
                    // control is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //======================================PUBLICIDAD==================================================

    private void setUpBottomBanner() {
        // addTestDevice marks the device with that id as a test device, so requests from it get
        // test ads.
        AdRequest bottomAd = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAd);
        // Both callbacks are empty, so a load or close doesn't change the countdown or the layout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Publicidad cerrada
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's resume and pause follow the activity's own resume and pause.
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
        // The timer is cancelled so it can't tick or reach its end and start MainActivity3 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
