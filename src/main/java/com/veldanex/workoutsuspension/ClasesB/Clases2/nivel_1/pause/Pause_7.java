/*
 * Runs a 60-second countdown screen before the next exercise, showing that exercise's title and
 * GIF and a draining progress bar. onCreate wires everything: it loads the GIF from assets and
 * starts a CountDownTimer whose ticks update the timer text, the progress bar and timeRemaining.
 * When the timer finishes it plays a whistle and speaks the next exercise name, following the
 * "pito" and "voz" preferences, and then opens MainActivity7. Every button, the close dialog and
 * the timer share the isPaused and isCanceled flags: setting either makes the next tick cancel the
 * timer, and the continue button builds a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.DialogInfoClases2Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private int duration;
    private TextView textView;

    /**
     * ejercicio0Name is spoken when the left button returns to the previous exercise.
     * ejercicioName is the upcoming exercise: it is shown as the title and spoken when the
     * countdown ends or the right button skips ahead.
     */
    String ejercicio0Name;String ejercicioName;String ejercicioDesc;
    String ejercicioGif;String ejercicioVideo;

    /**
     * Created and initialised in onCreate before the timer starts; every spoken cue on this screen
     * goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    //variables de pause/cancel
    private boolean isPaused = false;private boolean isCanceled = false;
    /**
     * The continue button replaces this with a new instance each time it resumes, so onDestroy
     * cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait; a configuration change would otherwise rerun onCreate, which starts
        // a fresh full-length countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the running timer cancels itself on its next
                // tick; only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases2Nivel1 dialog = new DialogInfoClases2Nivel1(Pause_7.this);
            }
        });

        //texto de siguiente ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_04);

        ejercicioName = getResources().getString(R.string.trx_05);
        // Final copies are captured by the info click listener below, which forwards them to
        // DetailActivityClases as extras.
        final String titulo = ejercicioName;

        ejercicioDesc = getResources().getString(R.string.trx_05);
        final String desc = ejercicioDesc;

        // Asset file name, read into the GifImageView below and also passed on as the "gif" extra.
        ejercicioGif = "trx_05.gif";
        final String gif = ejercicioGif;

        ejercicioVideo = "Le_HtGd7_SU";
        final String video = ejercicioVideo;

        //Icono de ejercicio a mostrar
        ImageView iconoPausa = findViewById(R.id.ejer7);
        iconoPausa.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo, highlighting ejer7 in the shared
        // step indicator.
        iconoPausa.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgPausa = findViewById(R.id.image);
        imgPausa.setImageResource(R.drawable.clases_b_02);

        TextView tituloPausa = findViewById(R.id.titulo);
        tituloPausa.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, which leaves the view without animation
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //onclick en info del ejercicio
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before leaving for DetailActivityClases; on return isPaused is still
                // true, so the user must tap continue to resume the countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Ocultar
        ImageView ejer11 = findViewById(R.id.ejer11);
        // The shared layout activity_clase_ejercicio carries the icons ejer11 to ejer15, and this
        // screen hides all five.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Needs mBottomBanner assigned on the line above, because it loads the ad into that view.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; both timers and the progress formula derive from it, so it
        // must be non-zero.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Inicializar TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //countdown
        final long TiempoCuenta = duration * 1000;
        // Counts down duration*1000 ms, which is 60000 here.
        countDownTimer = new CountDownTimer(TiempoCuenta, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration*10), a 0 to 100 scale: with 60 s, 60000 ms
                    // gives 100 and 30000 ms gives 50. The text shows whole seconds, so 59999 ms
                    // displays 59.
                    final int progresfinal = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresfinal);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Any pause or cancel stops this timer from inside its own tick, and
                    // timeRemaining keeps the last running value for the continue button.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
            // A finish that arrives after pausing or leaving must not advance to the next
            // exercise.
            if (isPaused || isCanceled) return;
            // Both "pito" and "voz" default to true when the preference was never set.
            if (sharedPref.getBoolean("pito", true)){
                SoundPool.playWhistle(getApplicationContext());
            }
            if(sharedPref.getBoolean("voz", true)){
                String songNameToSpeak = ejercicioName;
                ttsManager.initQueue(songNameToSpeak);
            }
                progressBar.setProgress(0);
                //Te llevo a la siguiente actividad (siguiente ejercicios) si se termina el tiempo
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        //Botón cerrar
        ImageView cerrarButton = findViewById(R.id.buttonClose);
        cerrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused while the close dialog is open; closing the
                // dialog through Cerrar or Continuar leaves the countdown paused.
                DialogCerrarRutina dialog1 = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses first so the countdown cannot finish and navigate away while the share
                // chooser is showing.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar ejercicio
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused; a countdown that is already running is left untouched.
                if (!isPaused) return;
                //voz
                if (sharedPref.getBoolean("voz", true)){
                    String songNameToSpeak2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(songNameToSpeak2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old instance in case it has not yet reached a tick that cancels
                    // it, so two timers never drive the same views.
                    countDownTimer.cancel();
                }
                // Reanuda el countdown desde el tiempo guardado
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progressFinal = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressFinal);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and finish path as the first timer: cues, then MainActivity7
                        // with finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String songNameToSpeak = ejercicioName;
                            ttsManager.initQueue(songNameToSpeak);
                        }

                        progressBar.setProgress(0);
                        // Te llevo a la siguiente actividad (siguiente ejercicio) si se termina el tiempo
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón pausa
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establece isPaused como verdadero cuando se presiona el botón de pausa

                //voz
                if (sharedPref.getBoolean("voz", true)){
                    // Spoken only when the "voz" preference is on or unset; the timer itself stops
                    // at its next tick.
                    String songNameToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(songNameToSpeak);
                }
            }
        });

        //Botón de la izquierda para ir al ejercicio anterior
        ImageView botonIzquierda = findViewById(R.id.left);
        botonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la cuenta atrás antes de salir
                isPaused = true;
                // Setting isCanceled together with isPaused makes the timer cancel on its next
                // tick, and any pending onFinish returns early instead of also opening
                // MainActivity7.
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)){
                    // Announces the previous exercise before MainActivity6 starts; finish()
                    // removes only this screen, unlike the finishAffinity used when time runs out.
                    String songNameToSpeak = ejercicio0Name;
                    ttsManager.initQueue(songNameToSpeak);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón de la derecha para ir al siguiente ejercicio
        ImageView botonDerecha = findViewById(R.id.right);
        botonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la cuenta atrás antes de salir
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)){
                    // Skipping ahead announces and opens the same MainActivity7 that the countdown
                    // would reach, without waiting for it to finish.
                    String songNameToSpeak = ejercicioName;
                    ttsManager.initQueue(songNameToSpeak);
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
        // Restarts only the GIF when the activity returns to the foreground; the countdown stays
        // stopped while isPaused is still true.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity; it only opens the close
        // dialog and pauses.
        DialogCerrarRutina dialog1 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Clase para el dialogo pop-up para el botón cerrar
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is enough
         * and callers keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            // Remove the title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Set if cancelable
            dialog.setCancelable(true);

            // Make the background transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Set the layout to be shown
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Get references to the views
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps isPaused true, so the countdown stays stopped until
                    // continue is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the paused timer, if it is still alive, cancel and skip
                    // onFinish; this activity then finishes and Clase2ActivityNivel_1 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: only dismisses, and the countdown stays paused.
                    dialog.dismiss();
                }
            });

            // Show the dialog
            dialog.show();
        }
    }

    //FUNCIONES PARA BANNER DE ANUNCIO
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and both listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
            // Forwards the activity's resume to the banner, matching the pause in onPause.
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
        // Cancels whichever timer instance is current, so no tick or finish reaches this destroyed
        // activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
