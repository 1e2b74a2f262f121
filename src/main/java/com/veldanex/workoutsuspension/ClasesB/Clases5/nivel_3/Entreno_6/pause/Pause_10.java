/*
 * Runs a 35-second countdown screen that shows an exercise title and GIF. onCreate wires the
 * buttons and starts a CountDownTimer that, every 100 ms, updates a seconds label and a progress
 * bar. The flags isPaused and isCanceled are the shared state: the buttons and the exit dialog set
 * them, the timer's onTick cancels itself when either is set, and onFinish then returns early.
 * Continue rebuilds a timer from timeRemaining. An uninterrupted finish optionally whistles and
 * speaks, then opens MainActivity10 and calls finishAffinity; the arrow buttons open MainActivity9
 * or MainActivity10 directly.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {


    // Timer
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left as millisUntilFinished / 1000, truncated.
     */
    private TextView textView;
    /**
     * Total length in seconds, kept after start because both timers scale progress against it
     * rather than against the time they were started with.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and arrow handlers. A running timer notices it on
     * its next tick and cancels itself. Only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the exit dialog's leave button. It blocks tick updates and onFinish
     * navigation just as isPaused does, and continue clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue starts the replacement timer from this
     * value. It stays 0 until a first tick has run.
     */
    private long timeRemaining = 0;

    // AdMob
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice so the matching device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Ejercicio
    String ejercicio0Name;
    /**
     * This screen's title, also spoken on finish and by the right arrow; ejercicio0Name is what
     * the left arrow speaks.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // GifImageView
    private GifImageView gifImageView;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Boton de información Clases
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses like the pause button, but speaks nothing. Closing the info dialog does
                // not resume, so continue must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno6 dialogo = new DialogInfoClases5Nivel3Entreno6(Pause_10.this);

            }

        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        // Filled from the same string resource as the title, so DetailActivityClases receives
        // identical titulo and desc extras.
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif =  "trx_03.gif";
        ejercicioVideo =  "71elshiqis0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A read failure is ignored: the title still appears and the GIF view stays empty.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch (IOException ignored){
        }

        // Ejercicio
        ImageView ejercicioImage = findViewById(R.id.ejer10);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        // Pintar el icono con el color deseado
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Image - Clase
        ImageView claseImage = findViewById(R.id.image);
        claseImage.setImageResource(R.drawable.clases_b_05);

        // Botón acceso a DetailActivityClases
        final String titulo2 = ejercicioName;
        final String desc =  ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;
        LinearLayout buttonInfoEjercicio = findViewById(R.id.info);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The keys titulo, desc, gif and video must match what DetailActivityClases reads.
                // The countdown stays paused on return until continue is pressed.
                Intent i = new Intent(Pause_10.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }

        });

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById above, since setUpBottomBanner dereferences mBottomBanner.
        setUpBottomBanner();

        // Texto preparate
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Opciones de sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo
        String duracionPausa = "35";

        // Timer
        duration = Integer.parseInt(duracionPausa);
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn from the opposite end to its default direction.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // 35 × 1000 = 35,000 ms, well within int range.
        long millisInFuture = duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division truncates, so 34,950 ms left shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 1% of the total in milliseconds, so this gives a
                    // percentage. With 35 s, 35,000 / 350 = 100 at the start and 17,500 / 350 = 50
                    // halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Esto es para que el tiempo se mantenga actualizado si el usuario presiona la pausa
                    timeRemaining = millisUntilFinished;

                }
            }

            // onFinish returns at once if isPaused or isCanceled is set. It runs only if the timer
            // was never cancelled, and with neither flag set it also advances to the next exercise.
            @SuppressLint("SetTextI18n")
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // Sonido Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voz
                if ( sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from MainActivity10 does not return here.
                finishAffinity();

            }

        }.start();

        // Boton salir
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The exit dialog is built and shown inside its constructor. The pause below holds
                // while the dialog is open, and both of its dismiss-only buttons leave the timer
                // stopped.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        // Boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Sharing also pauses, and coming back from the chooser does not resume the count.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }

        });

        // Reiniciar
        ImageView reiniciar = findViewById(R.id.continuar);
        reiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                // Voz
                if ( sharedPref.getBoolean("voz", true)) {

                    // Spoken on every successful resume, before the new timer starts.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long newDuration = timeRemaining; // En milisegundos

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This duplicates the first timer's tick and finish logic. Any change to one timer
                // has to be mirrored in the other.
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Esto es para que el tiempo se mantenga actualizado si el usuario presiona la pausa
                            timeRemaining = millisUntilFinished;

                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Voz
                        if ( sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }

        });

        // Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Voz
                if ( sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

            }

        });

        // Ejercicio Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the running timer on its next tick, and onFinish returns without
                // navigating if it is reached.
                isPaused = true;
                isCanceled = true;

                // Voz
                if ( sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }

                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen leaves the back
                // stack, unlike the timer's finish path.
                finish();

            }
        });

        // Ejercicio Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Voz
                if ( sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        // Runs every time the activity becomes visible, for example after returning from
        // DetailActivityClases or the share chooser. The GIF then animates even though isPaused
        // stays true and the countdown has not resumed.
        super.onStart();
        // Iniciar la animación del GIF cuando la actividad se vuelve visible
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación del GIF cuando la actividad deja de ser visible
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner, non-static class so its listeners can set the outer isCanceled and call finish and
     * startActivity on this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);

            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina );

            ImageView buttonCerrarRutina = dialog.findViewById( R.id.buttonCerrar );
            Button buttonSalir = dialog.findViewById( R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById( R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so any timer still pending cannot navigate. Close and
                    // back already set isPaused before this dialog appeared.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The application context only resolves the target class; startActivity itself
                    // is this activity's method.
                    startActivity( new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class) );
                }
            });

            buttonContinuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // A test-device request; the listener callbacks are empty, so load results change nothing
        // on screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle so the banner pauses and resumes its ad loading with the
        // screen.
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
        // Cancelling here keeps a timer that is still running from updating views or starting
        // MainActivity10 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
