/*
 * Drives one timed exercise: it shows the title and a GIF from assets, runs a 20-second countdown
 * on a label and a rotated progress bar, and then opens Pause_6. onCreate wires the controls and
 * ends by calling countdown(), which starts the first timer. The continue button later builds a
 * replacement timer from timeRemaining. Every timer checks isPaused and isCanceled on each tick
 * and cancels itself when either is set. onFinish moves on through onCountdownFinish only when
 * both flags are clear. Left and right leave early for Pause_5 and Pause_6, while the close button
 * and back open an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.DialogInfoClases6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, set to a fixed 20 in onCreate. countdown() runs for duration *
     * 1000 ms, and each tick divides by duration * 10 to get a 0–100 value.
     */
    private int duration;
    /**
     * Filled once in onCreate. ejercicioName is spoken by the left button and ejercicioNext by the
     * right button and when the countdown finishes.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to the ad request in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, share, close and back, and on leaving. The continue button is the only
     * place that clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on the way out of the screen: by left, by right, or by exit in the dialog.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved by the last tick that updated the screen, and the length of the
     * timer that continue creates. It is 0 until the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //----------- Orientación ---------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //---------------------------------------------
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Recurso de la clase
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing lets the running timer cancel itself while the info dialog is open. The
                // user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno4 dialogInfoClases = new DialogInfoClases6Nivel3Entreno4(MainActivity5.this);

            }
        });

        //NOMBRE EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_13);
        TextView mTitulo = findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);
        //GIF EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset bytes are loaded into GifImageView. An IOException skips setBytes and
        // startAnimation, and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open("trx_13.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //InfoEjercicio
        ejercicioDesc= getResources().getString(R.string.trx_13);
        // These fields only feed the final copies below, which travel to the detail screen as
        // intent extras.
        ejercicioGif= "trx_13.gif";
        ejercicioVideo= "q9oUsnOHtME";

        //SIGUIENTE EJERCICIO
        ejercicioNext = getResources().getString(R.string.trx_12);

        //INICIO CONTENIDO DE PÁGINA

        //Iconos
        final String title = ejercicioName;
        // Final local copies let the anonymous click listener below capture the values.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView imageViewE4 = (ImageView) findViewById(R.id.ejer5);
        imageViewE4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout fondoEj2 = findViewById(R.id.info);
        fondoEj2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The exercise is paused before the detail screen opens and stays paused after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                // Añado el nombre del archivo GIF a la intent
                intent.putExtra("gif", gifName);
                // Añado el identificador del video a la intent
                intent.putExtra("video", videoId);
                MainActivity5.this.startActivity(intent);

            }
        });


        //Obtener preferencia de usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtener tiempo del ejercicio
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Botón continuar con el entrenamiento
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring the tap while running keeps a second timer from being started alongside
                // the first.
                if (!isPaused) return;
                // Resumes from the value the last tick saved in timeRemaining. Clearing both flags
                // lets the new timer update the screen, and any older timer is cancelled below.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 9999 ms shows as 9.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progreso en porcentaje del tiempo total
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor is still duration * 10, so a resumed timer keeps the
                            // full-length scale. With 9000 ms left, the bar shows 9000 / 200 = 45.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A flag set anywhere on the screen stops this timer at its next tick,
                            // without further screen updates.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a paused or abandoned timer from moving the user to Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is queued only when "voz" is on, which is the default when the key is
                // absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        //Botón pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here. Its next tick sees isPaused, and timeRemaining
                // keeps the value continue resumes from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        //Botón reiniciar ejercicio
        ImageView reiniciar = findViewById(R.id.left);
        reiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer before the screen changes, so its onFinish
                // cannot also open Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // The prompt is the pausa string immediately followed by the current
                    // exercise's name.
                    ttsManager.initQueue(text+ text2);
                }
                //Pasar a pausa
                Intent mIntent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(mIntent);
                // A zero transition makes the screen switch instant, and finishing removes this
                // exercise from the back stack.
                overridePendingTransition(0,0);
                MainActivity5.this.finish();
            }
        });


        //Botón saltar siguiente ejercicio
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags stop the running timer, so its onFinish cannot also open Pause_6 after
                // this skip.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    // Announces the next exercise, matching what onCountdownFinish says before it
                    // opens the same screen.
                    ttsManager.initQueue(text+ text2);
                }
                //Pasar a pausa
                Intent mIntent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(mIntent);
                overridePendingTransition(0,0);
                MainActivity5.this.finish();

            }
        });


        //Botón cerrar clase
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        // Pauses the exercise while the exit dialog is open. Dismissing the dialog leaves it
        // paused.
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //Mostrar cuadro de diálogo
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir entrenamiento
        ImageView shareTraining = findViewById(R.id.buttonShare);
        shareTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers a fixed plain-text message through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //Animación barra progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar shrinks toward the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the countdown starts, so every voice prompt and onCountdownFinish find
        // ttsManager set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Must come last: countdown() starts ticks that write to progressBar and textView, which
        // are bound just above.
        countdown();
        //FIN CONTENIDO DE PÁGINA
    }

    @Override
    protected void onStart() {
        // onStart and onStop animate the GIF only while the activity is visible.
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

    @Override
    public void onBackPressed() {
        //Mostrar cuadro de diálogo
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
        // Back never leaves directly. It pauses the exercise and asks for confirmation through the
        // exit dialog.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows the exit confirmation from its constructor. Close and continue only dismiss it, and
     * the exercise stays paused. Exit cancels the timer, finishes the task's activities and
     * returns to Clase6Nivel3Entreno4.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // Determina si el dialog se puede cancelar con el botón BACK
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Botón cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Botón salir
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Botón continuar
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Listener botón cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            //Listener botón salir
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Setting isCanceled first keeps onFinish from opening Pause_6 while the
                    // workout is being left.
                    isCanceled = true;
                    dialog.dismiss();
                    MainActivity5.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });

            //Listener botón continuar
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Mostrar el cuadro de diálogo en la pantalla
            dialog.show();
        }

    }


    /**
     * Replaces any existing timer with a fresh one covering the whole duration: 20 * 1000 = 20000
     * ms with 100 ms ticks. Cancelling the old timer first means a second call cannot leave two
     * timers running side by side.
     */
    private void countdown() {
        final long timerDurationMillis = duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timerDurationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick updates the label, the bar and timeRemaining only while neither flag is
                // set. Otherwise the timer cancels itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progreso en porcentaje del tiempo total
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 20 the divisor is 200, so 20000 ms gives 100 and 5000 ms gives
                    // 25.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The guard keeps a paused or abandoned timer from navigating.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Runs only when a timer reaches zero without being cancelled. It always moves on to Pause_6,
     * the same screen the skip button opens.
     */
    private void onCountdownFinish() {
        // Clears the bar before the whistle, the voice prompt and the switch to Pause_6.
        progressBar.setProgress(0);
        // The whistle ("pito") and voice ("voz") settings are independent, and both count as on
        // when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text+ text2);
        }
        //Pasar a pausa
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //Banner inferior
    private void setUpBottomBanner() {
        // Set up and load bottom banner view

        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner loads once, from onCreate. After that, onResume, onPause and onDestroy
        // forward the lifecycle to it.
        mBottomBanner.loadAd(request);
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
        // Resumes the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer, so no callbacks reach the destroyed activity, and then releases the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
