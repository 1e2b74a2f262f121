/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown drawn as a number and a progress bar. The pause,
 * continue, info, share and close controls all work through the shared isPaused and isCanceled
 * flags. A tick that sees either flag cancels its own timer, and timeRemaining keeps the last
 * value so that continuing can start a new timer from there. When the countdown ends, or the right
 * arrow is pressed, the screen hands off to Pause_7; the left arrow goes to Pause_6; each hand-off
 * finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise data is filled in once in onCreate; ejercicioNext is the name spoken when moving on
     * to the next step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continue button,
     * so the other dialogs and screens leave the countdown stopped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a tick or finish that arrives
     * late cannot start a second hand-off.
     */
    private boolean isCanceled= false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Length in seconds, used both for the total milliseconds and as the scale of the progress
     * percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and its running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set here; the running timer stops itself at its next tick when
                // it sees isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(MainActivity6.this);
            }
        });

        //Ejercicio
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_19);

        //Imagen de fondo
        ImageView imageViewClase = (ImageView)findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_b_06);

        //Titulo
        TextView textViewClase = (TextView)findViewById(R.id.titulo);
        textViewClase.setText(ejercicioName);
        
        //Imagen
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before it is handed to the view; if it cannot be
        // opened, the screen runs without animation.
        try {
            InputStream inputStream;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // Sin gif se sigue con el resto de la pantalla
        }

        // The info listener reads these final copies, taken once here, when it builds the detail
        // intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

              
        //Icono de herramienta
        ImageView ejercicio6 = (ImageView) findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_tool_8);
        
        //Tools y Info
        LinearLayout infoTool = (LinearLayout)findViewById(R.id.info);
        infoTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                
                // abre la actividad detalles
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches; both count as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "35";
        // The duration is fixed at 35 seconds.
        duration = Integer.parseInt(duracion);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so repeated presses cannot stack extra timers.
                if (!isPaused) return;
                // Resuming starts a fresh timer from timeRemaining, and continue cancels the
                // previous one first. timeRemaining starts at 0 and is only updated by ticks
                // that ran while not paused.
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
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled state stops this timer from inside its own
                            // tick; timeRemaining keeps its earlier value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Even if the time runs out, a pause or cancel made before then suppresses
                        // the hand-off.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                }
            }.start();
                // The spoken cue is queued after the timer restarts, so speech does not delay the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause stops the GIF and speaks the cue before setting the flag; the timer is
                // cancelled at its next tick, which comes at most one tick interval later.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before finishing, so any tick or finish still pending does
                // nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String EjercicioActual = ejercicioName;
                    ttsManager.initQueue(pausa + EjercicioActual);
                }
                // The left arrow steps back to Pause_6; the right arrow and the normal end of the
                // countdown both go to Pause_7.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight= (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String proximoEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + proximoEjercicio);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing only opens the confirmation dialog and pauses; the routine ends only if
                // the dialog's exit button is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
       

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // The bar and the text must be assigned before the timer below starts, because onTick
        // writes to both; the 180-degree rotation draws the bar mirrored.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Every speech call in the listeners relies on this object, and it exists before any click
        // can happen, because clicks are handled only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


                // Iniciar el temporizador
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 34999 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 350, so 35000 ms gives 100, 17500 gives 50
                    // and anything below 350 gives 0: the bar shows the percentage of time
                    // remaining.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //Gif

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if isPaused is still
        // true.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Detectar fin del contador
    private void onCountdownFinish() {
        // The last tick may have left a small value such as 1, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle and the spoken cue for the next exercise are each controlled by their own
        // preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String proximoEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa + proximoEjercicio);
        }

        // Cambiar a la clase Pause_7
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Cerrar

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it asks for confirmation through the same dialog as the
        // close button and pauses meanwhile.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the dialog in its constructor; no reference is kept, and the buttons act on
     * the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the close icon does, and the
            // exercise stays paused.
            builder.setCancelable(true);
            // Color 0 is fully transparent, so only the shape drawn by the dialog layout is
            // visible.
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            builder.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) builder.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) builder.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) builder.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused; the timer resumes only through the main
                    // continue button.
                    builder.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // isCanceled blocks any tick still pending, finishAffinity closes this task's
                    // activity stack, and then the routine's start screen opens fresh.
                    isCanceled = true;

                    builder.dismiss();
                    finishAffinity();
                    Intent intent= new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog and leaves the exercise
                    // paused.
                    builder.dismiss();

                }
            });

            builder.show();

        }
    }

    //Anuncios

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Loads a banner request tagged with DEVICE_ID; the listener's callbacks are empty, so loading
     * and closing need no further handling here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity; the checks guard against a
        // banner that was never found in the layout.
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
        // Cancelling here keeps timer callbacks from touching views or starting activities after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
