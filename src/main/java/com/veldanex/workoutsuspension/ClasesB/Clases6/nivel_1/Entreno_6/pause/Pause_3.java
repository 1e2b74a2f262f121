/*
 * Shows a 45-second rest countdown before the next exercise of a suspension-training routine, with
 * the exercise's name, an animated GIF and a banner ad. Two flags shared by every handler steer
 * the timer: isPaused and isCanceled. Any tick that sees either flag set cancels the running
 * timer, and a finish that sees either one does nothing. The pause, info, share and close controls
 * set isPaused, and "continuar" rebuilds the timer from the last remaining time it saved. When the
 * countdown ends, or the forward arrow is tapped, the screen moves to MainActivity3. The back
 * arrow goes to MainActivity2, and leaving through the close dialog opens Clase6Nivel1Entreno6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Holds the exercise GIF read from assets in onCreate; onStart and onStop start and stop its
     * animation along with the screen.
     */
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner so that ad requests from that device are marked
     * as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, parsed from "45". It also scales the progress bar: each tick
     * divides the remaining milliseconds by duration * 10.
     */
    private int duration;
    /**
     * Set by every control that interrupts the rest period; only the "continuar" button clears it
     * again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through the arrows or the close dialog, so that a timer still
     * running can neither advance the screen nor speak.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by a tick that ran while not paused. "continuar"
     * restarts from this value, and because it starts at 0, resuming before any tick has been
     * recorded builds a timer of zero length.
     */
    private long timeRemaining = 0;


    //Informacion ejercicios
    String ejercicioName;
    /**
     * Name of the exercise before this pause; it is spoken only when the back arrow returns to
     * MainActivity2.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //pantalla portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(Pause_3.this);
            }
        });

        //Ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_02);
        // Name of the exercise that follows this pause, shown as the title and spoken when the
        // countdown ends or the forward arrow is tapped.
        ejercicioName = getResources().getString(R.string.trx_17);
        ejercicioDesc = getResources().getString(R.string.trx_17);
        ejercicioGif = "trx_17.gif";
        ejercicioVideo = "bbwHnc35guY";

        //título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Cargar gif del ejercicio
        try {
            // Reads the whole asset into memory for the GIF view. On an IOException the empty
            // catch leaves the view with no animation and the screen keeps working.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red colour, marking this
        // step of the routine.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can capture them as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //animación GIF para que se detenga
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Abrir el detalle del ejercicio
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                // These four extra keys are what DetailActivityClases receives; changing a key
                // here would have to be matched on that side.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Texto de pausa
        TextView tituloPausa = findViewById(R.id.textPausa);
        String textPausa = getResources().getString(R.string.preparate);
        tituloPausa.setText(textPausa);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String countdowntime = "45";


        duration = Integer.parseInt(countdowntime);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so the shrinking progress value is drawn from the
        // opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // The cast to long happens before multiplying, giving 45 * 1000 = 45000 ms.
        long durationInMillis = (long) duration * 1000;

        // Built with the total milliseconds and 100, and started right away; the same tick and
        // finish logic is copied into the timer that "continuar" creates.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The remaining milliseconds divided by duration * 10 = 450 gives 45000 → 100,
                    // 22500 → 50 and 449 → 0, so the value falls linearly from 100 to 0.
                    final int step = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(step);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    // A pause or exit does not stop the timer directly; the next tick sees the
                    // flag and cancels it, and timeRemaining keeps the value from the tick before.
                    cancel();
                }

            }

            public void onFinish() {
                // Guards the case where the timer finishes while a dialog is open or after the
                // user has left, so it does not navigate twice.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the voice play unless the
                // user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back does not return to the rest screen.
                Pause_3.this.finishAffinity();

            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here only raises the flag; the countdown stops on its next tick, and the
                // dialog's own buttons never resume it.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser. The timer stays
                // paused until "continuar" is tapped.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        //Botón continuar después de PAUS.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while not paused, so repeated taps cannot start a second timer alongside
                // the running one.
                if (!isPaused) return;
                //Leer texto con voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. For example, pausing at 30200 ms restarts a
                // 30200 ms timer, and its progress still divides by 450, so the bar continues from
                // 67.
                long durationInMillis = timeRemaining; // Usa el tiempo restante guardado

                if (countDownTimer != null) {
                    // The old timer may still be alive if no tick has run since the pause, so it
                    // is cancelled before being replaced.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int step = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(step);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante

                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: whistle, then announce the next exercise,
                    // then replace the task's stack with MainActivity3.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        Pause_3.this.overridePendingTransition(0, 0);
                        Pause_3.this.finishAffinity();
                    }
                }.start();
            }
        });


        //Botón Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the other pausing controls, this one also announces the pause by voice.
                isPaused = true;

                //Leer texto con voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
            }
        });

        //botón atrás
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any still-running timer cancel itself on its next tick
                // and skip onFinish, so it cannot open MainActivity3 after this screen has moved
                // back.
                isPaused = true;
                //Leer texto con voz
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                // finish only closes this activity, unlike the timer's finishAffinity.
                Pause_3.this.finish();


            }
        });

        //botón adelante
        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and reaches the same MainActivity3 the timer would,
                // announcing the same exercise name.
                isPaused = true;

                //Leer texto con voz
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);

                Pause_3.this.overridePendingTransition(0, 0);
                Pause_3.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; isPaused is untouched, so a paused countdown stays paused after
        // returning to the screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //Diálogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown from the constructor, so creating an instance is the whole
         * call. Cancelling it, closing it or choosing continue only dismisses it and leaves the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);//hacer cancelable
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
                    // Marks the rest period as cancelled before leaving, so a timer that has not
                    // yet ticked cannot advance the routine.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // The activity is finished first and then the routine's overview screen is
                    // started from the application context.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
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

    //AdMob
    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        // The listener is attached after loadAd is called, and both of its callbacks are empty, so
        // load and close events have no effect.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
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
            // Keeps the banner in step with the activity lifecycle; the null check covers a banner
            // that was never found in the layout.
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
        if (countDownTimer != null) {
            // Cancels the timer so it cannot tick or finish on views that are gone once the
            // activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
