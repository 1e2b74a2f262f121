/*
 * Runs one timed suspension-training exercise screen. It shows the exercise's title, background
 * and animated GIF from assets, then counts down 50 seconds on a 100 ms tick, updating a number
 * label and a rotated circular progress bar. Every button and both timers share the isPaused and
 * isCanceled flags. Setting either flag makes the running timer cancel itself on its next tick,
 * and timeRemaining lets the Continuar button build a fresh timer from where the old one stopped.
 * When the count reaches zero, or a side button is pressed, it speaks a cue if enabled and
 * replaces itself with a pause screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole seconds of the exercise, set to 50 in onCreate. Both timers use it to scale the
     * progress bar, so it must be set before any timer ticks.
     */
    private int duration;

    // Variables para guardar las preferencias
    private SharedPreferences sharedPref;

    // Configuración para leer el nombre
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    // Variables para la pausa y el temporizador
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on each Continuar press. The previous one is canceled first, so
     * only one timer drives the label and the bar.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen through the side buttons or the exit dialog. Continuar
     * clears it, and onFinish checks it so that a timer ending late cannot open a second pause
     * screen.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the last running tick. Continuar starts its timer from this value,
     * and it stays 0 until the first tick stores one.
     */
    private long timeRemaining = 0;

    //Constante para el banner - testing device
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Abrir DialogInfo
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and sets isPaused, so the timer halts on
                // its next tick. Nothing here resumes it; the user must press Continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno5(MainActivity14.this);
            }
        });

        //Configuración para leer el nombre
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo =  "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_14);

        //Establecer imagen de fondo
        ImageView imageView = this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        //Establecer título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Leer el Gif en assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The GIF is read whole into memory and handed to the view as bytes. If the asset
            // can't be opened, the exception is ignored and the screen runs without animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Variables para el detail activity
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        //Establecer imagen del ejercicio
        ImageView ejer14 = this.findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);


        //Abrir DetailActivity
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user comes back from DetailActivity, onStart restarts the GIF but
                // isPaused stays true, so the countdown waits for Continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Inicializar variables para guardar las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Configuración del tiempo del ejercicio
        String timeString = "50";
        // 50 seconds, which with the 100 ms tick gives a 50000 ms countdown.
        duration = Integer.parseInt(timeString);

        // Integración del banner en la parte de abajo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Configuración del botón de Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause. While the timer is running a press does nothing, so it
                // can't start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear una instancia de CountDownTimer para continuar el temporizador
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Shows whole seconds left, rounded down, so 31400 ms shows 31.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales against the full duration, not timeRemaining, so the bar
                            // continues from where it stopped. duration*10 is 500, so 31400 ms
                            // gives 62.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detener el temporizador si está pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                    // The "voz" preference defaults to true when unset, so spoken cues are on
                    // unless turned off.
                    if (sharedPref.getBoolean("voz", true)) {
                        String stringVoz = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(stringVoz);
                    }
            }
        });

        // Configuración del botón de pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses without leaving the screen. The timer stops on its next tick, and the
                // time left stays in timeRemaining for Continuar.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String stringVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringVoz);
                }

                    isPaused = true;
            }
        });

        // Configuración del botón de pausa del lado izquierdo
        ImageView buttonLeftPausa = findViewById(R.id.left);
        buttonLeftPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Both flags are set before leaving, so the running timer cancels itself and
                    // its onFinish cannot call onCountdownFinish after this activity is gone.
                    isPaused = true;
                    isCanceled = true;

                    //Texto hablado
                    if (sharedPref.getBoolean("voz", true)) {
                        String pausa = getResources().getString(R.string.pausa);
                        String gif = ejercicioName;
                        // The spoken text is the pause phrase followed directly by this exercise's
                        // name; no separator is added here.
                        String textoPausa = pausa + gif;
                        ttsManager.initQueue(textoPausa);
                    }

                // Ir a la pausa de este ejercicio
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Configuración del botón de pausa del lado derecho
        ImageView buttonRightPausa = findViewById(R.id.right);
        buttonRightPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    isPaused = true;
                    isCanceled = true;

                //Texto hablado
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Names the next exercise, matching the Pause_15 screen opened below.
                    String gif = ejercicioNext;
                    String textoPausa = pausa + gif;
                    ttsManager.initQueue(textoPausa);
                }

                // Ir a la pausa del siguiente ejercicio
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Configuración botón cerrar a la izquierda
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so creating it is enough. The
                // timer stays stopped while the dialog is open and after its close or continue
                // buttons dismiss it.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Configuración botón para compartir rutina
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page as plain text through the system chooser, and also
                // pauses the countdown.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        // Configuración del círculo del gráfico circular para que gire en sentido contrario
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain the other way as progress falls toward 0.
        progressBar.setRotation(180);

        // Iniciar cuenta atrás
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 * 1000 = 50000 ms, computed as an int and widened to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // duration*10 is 500, so 50000 ms gives 100, 25000 ms gives 50, and the last
                    // ticks give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing only sets flags. The timer stops itself on its next tick, up to 100
                    // ms later.
                    cancel(); // Detener el temporizador si está pausado o cancelado
                }
            }

            @Override
            public void onFinish() {
                // A paused or canceled timer normally stops itself in onTick, but this guard still
                // keeps a late finish from navigating away.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever the paused state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro de diálogo para cerrar el ejercicio
    private class DialogCerrarRutina {
        /**
         * Built and shown entirely in the constructor. As an inner class it reaches the activity's
         * isCanceled flag and its methods.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button dialogButton2 = (Button) dialog.findViewById(R.id.buttonSalir);
            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the stopped timer from navigating. finishAffinity closes
                    // this task's activities, and the workout's overview screen is started in
                    // their place.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });

            Button dialogButton3 = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Método que se llama cuando el contador de cuenta regresiva llega a cero
    private void onCountdownFinish() {
        // Reached only from a timer's onFinish when both flags are false. The bar is set to empty
        // because the last tick may have left it above 0.
        progressBar.setProgress(0);

        // The whistle preference "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Texto hablado
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String gif = ejercicioNext;
            String textoPausa = pausa + gif;
            ttsManager.initQueue(textoPausa);
        }

        // Ir a la pausa del siguiente ejercicio
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Configuración del Banner de abajo
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this request. The listener's callbacks do
        // nothing.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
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
        // mBottomBanner is null only if the layout has no av_bottom_banner view, so these checks
        // keep the lifecycle calls from failing then.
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
        // Cancels only the latest timer, which is the only one still referenced, so it stops
        // ticking against this activity's views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
