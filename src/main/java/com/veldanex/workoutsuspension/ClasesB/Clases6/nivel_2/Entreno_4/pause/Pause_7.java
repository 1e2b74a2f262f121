/*
 * Counts down ten seconds before an exercise in a workout sequence, showing that exercise's name
 * and looping gif. When the count ends it can play a whistle and speak the exercise name, then
 * opens the next exercise screen. A helper CountDownTimer ticks every 100 ms and writes the whole
 * seconds left, a progress value and the remaining milliseconds into shared fields. Pausing never
 * stops the timer directly: handlers set isPaused or isCanceled, the next tick sees the flag and
 * cancels itself, and the continue button later builds a new timer from the saved remaining time.
 * Side buttons jump to the previous or next exercise screen, and a close dialog can leave the
 * routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Default preferences; only the "pito" and "voz" flags are read, and both count as true when
     * absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the base of the divisor for the progress value, so
     * it must stay nonzero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // Indica si el temporizador está en pausa
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Indica si el temporizador fue cancelado
    /**
     * Milliseconds left as of the latest tick that ran unpaused. Continuing restarts from this
     * value, so up to one tick interval may be counted again.
     */
    private long timeRemaining = 0;

private GifImageView gifImageView;
/**
 * Texts for the upcoming exercise, plus ejercicio0Name, which is spoken when the left button goes
 * back. The gif value is an asset file name; the video value is only forwarded as an extra.
 */
String ejercicio0Name; String ejercicioName; String ejercicioDesc; String ejercicioGif; String ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        //arrancar info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the gif and sets the pause flag so the countdown's next tick cancels it.
                // The dialog is built with this activity as its context and is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear una instancia del diálogo personalizado
                DialogInfoClases6Nivel2Entreno4 dialog = new DialogInfoClases6Nivel2Entreno4(Pause_7.this);
            }
        });
        //acabar info
        ejercicio0Name = this.getResources().getString(R.string.trx_12); ejercicioName = this.getResources().getString(R.string.trx_19); ejercicioDesc = this.getResources().getString(R.string.trx_19);
        ejercicioGif= ("trx_19.gif");
        ejercicioVideo = ("IOi_UpRf5a4");
        // Encuentra el TextView en tu layout y cambia su texto
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //trae gif
        byte[] bytes;
        try {
            // Reads the whole asset into memory because GifImageView is given the gif as a byte
            // array.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //pintar imagenes
        //pintar ejer7 para el gift
        ImageView image = findViewById(R.id.ejer7);
        image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and replaces its colours with the red tint.
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
//cambio image de fonde a creator
        ImageView clases_b_06 = findViewById(R.id.image);
        clases_b_06.setImageResource(R.drawable.clases_b_06);
//despues de info .gif
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g =ejercicioGif;
        String v =ejercicioVideo;
// Encuentra el LinearLayout en tu layout
        LinearLayout linearLayout = findViewById(R.id.info);
// Configura el OnClickListener para el LinearLayout
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses like the other buttons, then hands the exercise's name, description, gif
                // asset name and video value to the detail screen under the keys "titulo", "desc",
                // "gif" and "video".
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textTitulo = findViewById(R.id.textPausa);
        textTitulo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed here rather than read from preferences, so duration is always 10 and
        // the total is 10 * 1000 = 10000 ms.
        String duracionString = "10";
        duration = Integer.parseInt(duracionString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side, so it drains that way
        // as the progress value shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializa el motor de voz
        ttsManager = new TTSManager();
        // Created once and reused for every spoken message on this screen, from the timer
        // callbacks and the buttons.
        ttsManager.init(this);

        long milisenconstotales = duration * 1000;
        countDownTimer = new CountDownTimer(milisenconstotales, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing works through this check: while either flag is set, the tick changes
                // nothing on screen and cancels the timer. This leaves timeRemaining at the last
                // unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7350 ms shows "7" and any tick below 1000 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 7350 ms gives
                    // 73. The bar therefore scales from 100 down toward 0 across the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel(); // Detiene el temporizador si está pausado o cancelado
                }
            }

            public void onFinish() {
                // A timer that ends while flagged plays no sound and opens no screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity. Back from the next exercise therefore does not return here.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor, and the countdown and gif are paused
                // right after. They stay paused when the dialog is dismissed, until the continue
                // button is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el CountDownTimer
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el CountDownTimer
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so repeated taps do not stack a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Restablece isCanceled a false al comenzar

                // Local copy of the saved time. Because it shadows the field, the new timer's
                // ticks must write back through Pause_7.this.timeRemaining.
                long timeRemaining = Pause_7.this.timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not yet reached the tick where it would
                    // cancel itself. Otherwise the old timer could keep driving the display
                    // alongside the new one.
                    countDownTimer.cancel();
                }
                // Restaura el valor actual del temporizador después de continuar
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress still divides by the full duration, so the bar resumes
                            // where it stopped instead of refilling. For example, 6200 ms left
                            // gives 62.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_7.this.timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel(); // Detiene el temporizador si está pausado o cancelado
                        }
                    }

                    // Same ending as the first timer: whistle and spoken name if enabled, then the
                    // next exercise screen with no transition animation.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick, and the
                // display keeps the last shown second.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel and onFinish return early, so
                // the countdown cannot also open the next screen. Unlike onFinish, only this
                // activity is finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise screen at once,
                // announcing that exercise's name if voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again, for example after the detail
        // screen or the share chooser. The countdown itself stays paused until continue is
        // pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while the screen is hidden; onStart starts it again.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Muestra el diálogo para cerrar la rutina
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        // Back opens the close dialog instead of leaving, and pauses the countdown like the close
        // button.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog inside its constructor. Callers keep no reference, so
     * the dialog is driven only by its own listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Asegurarse de que el fondo del diálogo sea transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing to continue only dismisses the dialog; the countdown
                    // stays paused until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as canceled so a pending tick stops it and onFinish returns
                    // early, then finishes this screen and opens Clase6Nivel2Entreno4.
                    isCanceled = true; // Establece isCanceled a true para detener el CountDownTimer
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(Pause_7.this.getApplicationContext(), Clase6Nivel2Entreno4.class));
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

    //banner
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom ad banner found in onCreate and driven by the lifecycle methods below.
     */
    private AdView mBottomBanner;

    //    Método que prepara y manda a solicitar el anuncio ;
    private void setUpBottomBanner() {
        // The request registers a test device id. The listener callbacks are empty, so ad events
        // change nothing on this screen.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //    Métodos para la correcta ejecución del anuncio respecto con la vida del activity ;
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed here, paused in onPause and destroyed in onDestroy, always behind
        // a null check.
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
        // Cancels whichever timer is current, since continuing replaces countDownTimer with a new
        // instance and only the latest one is held.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
