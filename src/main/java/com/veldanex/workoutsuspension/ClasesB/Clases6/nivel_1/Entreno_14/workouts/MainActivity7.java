/*
 * Runs one timed exercise screen of a workout sequence. It loads the trx_05 GIF from the app
 * assets and counts down 35 seconds on a text view and a rotated progress bar. At the natural end
 * it can whistle and speak the next exercise, then replaces itself with Pause_8. The isPaused and
 * isCanceled flags, set by the click handlers and read by the timer callbacks, control pausing,
 * and timeRemaining carries the last seen time into a new timer on resume. The arrow buttons jump
 * to Pause_7 or Pause_8, and the close button or Back opens a dialog that can leave the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate; the click handlers and onCountdownFinish use it only
     * after onCreate returns, when it already holds the manager.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Exercise length in seconds, fixed to 35; it sizes the first timer (35000 ms) and the
     * progress divisor (35 * 10 = 350).
     */
    private int duration;
    /**
     * Set by every interrupting button and by Back, cleared only by continue; while true, onTick
     * cancels the timer and onFinish returns without advancing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or Salir; it stops the timer on its next tick just as
     * isPaused does, and continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue builds its new timer from this, e.g. a
     * tick at 12700 ms followed by a pause resumes with 12700 ms.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    //Publicidad
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Test device passed to the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mButtonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the exercise: the GIF stops now and the countdown cancels
                // itself on its next tick until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(MainActivity7.this);
            }
        });

        // Title and description both use trx_05; ejercicioNext (trx_06) is what gets spoken when
        // moving forward.
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        // The shared activity_clase_ejercicio layout carries five extra slots, ejer11 to ejer15,
        // which this screen hides.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read into memory in full before the view gets it; on IOException the view
        // gets no bytes and onCreate goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){

        }

        // Final copies of the exercise data that the info listener sends as the titulo, desc, gif
        // and video extras.
        final String titulo_i = ejercicioName;
        final String desc_i = ejercicioDesc;
        final String gif_i = ejercicioGif;
        final String video_i = ejercicioVideo;

        // Ejer 4
        ImageView imageViewejer4;
        // The ejer7 slot is given the ic_tool_8 icon.
        imageViewejer4 = (ImageView) findViewById(R.id.ejer7);
        imageViewejer4.setImageResource(R.drawable.ic_tool_8);

        // Evento onClick info: abre el detalle del ejercicio
        LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.info);
        linearLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses like the pause button, without the spoken cue,
                // so returning needs continue.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo_i);
                intent.putExtra("desc", desc_i);
                intent.putExtra("gif", gif_i);
                intent.putExtra("video", video_i);

                startActivity(intent);
            }
        });

        // Default preferences supply 'voz' for speech and 'pito' for the whistle, each treated as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        //Publicidad
        mBottomBanner = (com.google.android.gms.ads.AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botón continuar
        ImageView mButtonContinuar = (ImageView)findViewById(R.id.continuar);
        mButtonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores the press unless paused, which keeps a second timer from starting
                // alongside a running one.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Cancelling the old timer first leaves a single timer writing timeRemaining and
                // able to reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New countdown of timeRemaining ms with a 100 ms step, with the same callbacks as
                // the first timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Solo actualiza el temporizador si no está en pausa y no se ha cancelado

                            // Seconds shown rounded down, e.g. 12700 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // 0 to 100 scale: with a divisor of 35 * 10 = 350, 35000 ms gives 100
                            // and 7000 ms gives 20; the long cast makes the product long.
                            int progress = (int) (millisUntilFinished / (duration * (long) 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself once a flag is set, leaving timeRemaining
                            // at its last unpaused value.
                            cancel();
                        }

                    }
                    @Override
                    public void onFinish() {
                        // A countdown that ends while paused or leaving does not open Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Llama a onCountdownFinish cuando el temporizador termina
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz",true)) {
                    String sn_ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_ready);
                }
            }
        });

        // Botón pausa
        ImageView mButtonPausa = (ImageView)findViewById(R.id.pausa);
        mButtonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only sets the flag; the timer notices on its next tick and cancels
                // itself, and the cue is spoken only when 'voz' is on.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String sn_ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_ready);
                }

                isPaused = true;
            }
        });

        // Botón entreno anterior
        ImageView mButtonLeft = (ImageView)findViewById(R.id.left);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags before leaving keeps the timer from touching views or firing
                // onCountdownFinish once Pause_7 is started.
                isPaused = true;
                isCanceled = true; // Establezca la bandera en verdadero para cancelar la cuenta atrás

                if (sharedPref.getBoolean("voz",true)) {
                    CharSequence pausa = getResources().getString(R.string.pausa);
                    CharSequence message = ejercicioName;
                    ttsManager.initQueue(pausa + String.valueOf(message));
                }

                // Going back opens Pause_7, and the spoken text names the current exercise.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // No transition animation, and finish keeps Back on the pause screen from
                // returning here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón entreno postrior
        ImageView mButtonRight = (ImageView)findViewById(R.id.right);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Flags as on the left arrow, so the timer cannot also open Pause_8 through
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true; // Establezca la bandera en verdadero para cancelar la cuenta atrás

                if (sharedPref.getBoolean("voz",true)) {
                    CharSequence pausa = getResources().getString(R.string.pausa);
                    CharSequence message = ejercicioNext;
                    ttsManager.initQueue(pausa + String.valueOf(message));
                }

                // Going forward opens Pause_8, the same screen onCountdownFinish opens, and the
                // spoken text names the next exercise.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar
        ImageView mButtonClose = (ImageView)findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the dialog leaves the exercise paused; continue resumes it.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView mButtonShare = (ImageView)findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise before the chooser opens.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Flipped by 180 degrees so the bar drains from the other side as progress drops to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

            // Created once all listeners exist; the first timer below runs for duration * 1000 =
            // 35000 ms, an int product widened to long.
            ttsManager = new TTSManager();
            ttsManager.init(this);

        // Calcular la duración en milisegundos
        long duracion = duration * 1000;
        // Crear una cuenta regresiva
        countDownTimer = new CountDownTimer(duracion,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Solo actualiza el temporizador si no está en pausa y no se ha cancelado

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * (long) 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Llama a onCountdownFinish cuando el temporizador termina
            }
        };
        // Started only after textView and progressBar are assigned, since onTick updates both.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground; the countdown is left to the isPaused
        // flag.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back pauses and opens the close dialog instead of leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Caja de diálogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog, so callers discard it; it is cancelable, so Back
         * dismisses it while the exercise stays paused.
         */
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // Fondo transparente de la ventana del diálogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflating the dialog layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Buttons
            final ImageView mButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button mButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Button Cerrar
            mButtonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Botón cerrar entrenamiento
            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the timer from calling onCountdownFinish during teardown;
                    // finishAffinity closes this screen and those below with its affinity before
                    // Clase6Nivel1Entreno14 starts.
                    isCanceled = true; // Establezca la bandera en verdadero para cancelar la cuenta atrás
                    dialog.dismiss();
                    finishAffinity();
                    Intent intentcerrar = new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class);
                    startActivity(intentcerrar);
                }
            });

            // Botón continur entrenamiento
            mButtonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // Maneja el fin de la cuenta atrás principal
    private void onCountdownFinish() {
        // Forces the bar to 0, since the last tick can leave a remainder, e.g. 500 ms left gives
        // 500 / 350 = 1.
        progressBar.setProgress(0);

        // Whistle first when 'pito' is on, then the spoken cue for the next exercise.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            CharSequence pausa = getResources().getString(R.string.pausa);
            CharSequence message = ejercicioNext;
            ttsManager.initQueue(pausa + String.valueOf(message));
        }

        // Ending normally leads to Pause_8, as the right arrow does, and finish removes this
        // screen.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner ad with DEVICE_ID as a test device; the attached listener does nothing on
     * load or close.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Resumes the banner along with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the screen.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a still-running timer from reaching onCountdownFinish and opening
        // Pause_8 after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
