/*
 * Runs one 40-second exercise screen within a sequence. It loads the exercise GIF from assets and
 * shows the countdown as whole seconds and on a rotated progress bar. The user can pause,
 * continue, open details or info, share, step back to Pause_3, skip ahead to Pause_4 or leave
 * through an exit dialog. Click handlers and timer callbacks coordinate only through isPaused,
 * isCanceled and timeRemaining: a set flag makes the running timer cancel itself on its next tick,
 * and Continuar starts a new timer from the last remaining time. When the count reaches zero,
 * onCountdownFinish whistles and announces the next exercise if the preferences allow, then hands
 * over to Pause_4; a bottom banner ad loads in onCreate and follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {



    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Assigned near the end of onCreate, before any click or tick can run, and used for every
     * spoken cue.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last unpaused tick, and the starting point for each resumed
     * timer. It is 0 until the first tick and is never reset, because the finish path leaves the
     * screen.
     */
    private long timeRemaining;
    /**
     * Countdown length in seconds, fixed at 40 in onCreate and reused by every tick to scale the
     * progress value.
     */
    private int duration;
    /**
     * Every tick reads this, so a running timer cancels itself within one tick after it turns
     * true; only Continuar sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * The timer started last; Continuar replaces it and onDestroy cancels it.
     */
    private CountDownTimer timer;
    /**
     * Set by the previous, skip and exit paths so that a pending tick or onFinish does nothing
     * while the screen is being left.
     */
    private boolean isCanceled = false; // Indica si la cuenta regresiva se ha cancelado

    private AdView mBottomBanner;

    /**
     * ejercicioNext is spoken by the skip control and again when the count ends, since both lead
     * to Pause_4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Passed to addTestDevice in the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds the whole screen in one pass. The listeners registered first read progressBar,
     * textView and ttsManager. Those are assigned near the end of this method, still before any
     * click or tick can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //portarit activity
        setContentView(R.layout.activity_clase_ejercicio);

        ////////////datos del ejercicio
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        ejercicioNext = getResources().getString(R.string.z11);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // Reads the whole asset into a byte array for the view. On IOException the view gets
            // no animation and the rest of the screen still sets up.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Final copies so the anonymous detail listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        final ImageView ejer2 = findViewById(R.id.ejer3);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise under the literal keys titulo, desc, gif and video. The
                // countdown is paused first and stays paused on return until Continuar is pressed.
                Intent intent1 = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent1.putExtra("titulo", titu);
                intent1.putExtra("desc", des);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String segunds = "40";
        // Tiempo de cuenta regresiva en segundos
        duration = Integer.parseInt(segunds);



        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown, and only the
                // Continuar control resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM7NoEquip(MainActivity3.this);
            }
        });





        // Banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //---------- Button Continuar ----------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Set isPaused to false to resume the countdown
                isCanceled = false; // Establecer isCanceled en false para restablecer el estado

                // Aquí inicia nuevamente el contador
                long totalMillis = timeRemaining; // Obtener el tiempo restante para la cuenta regresiva

                // The previous timer may already have cancelled itself on a tick; cancelling it
                // again here also covers one whose next tick has not arrived yet.
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(totalMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si no está pausado ni cancelado
                            // Shows whole seconds, truncated: 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration * 10, which is 400 here, maps the run
                            // onto 0..100. 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado o cancelado
                        }
                    }

                    // When either timer finishes, the activity moves on to Pause_4 through
                    // onCountdownFinish.
                    public void onFinish() {
                        // A timer that reaches its end after a pause or an exit must not trigger
                        // the finish cues or the move to Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Llamar al método para realizar acciones cuando el temporizador termine
                    }
                };
                timer.start();

                //tts
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String continuar = String.valueOf(getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(continuar);

                }
            }
        });

        //---------- Button Pause ----------
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the value that tick last wrote.
                gifImageView.stopAnimation();
                //tts
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String pausa = String.valueOf(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(pausa);

                }

                isPaused = true; // Set isPaused to true to pause the countdown
            }
        });

        ImageView buttonAnt = findViewById(R.id.left);
        buttonAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tts
                isPaused = true;
                isCanceled = true; // Establecer isCanceled en true para detener el temporizador
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String next = String.valueOf(getResources().getString(R.string.pausa));
                    String next2 = String.valueOf(ejercicioName);
                    ttsManager.initQueue(next + next2);

                }


                Intent intent3 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tts
                isPaused = true;
                isCanceled = true; // Establecer isCanceled en true para detener el temporizador
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String next = String.valueOf(getResources().getString(R.string.pausa));
                    String next2 = String.valueOf(ejercicioNext);
                    ttsManager.initQueue(next + next2);

                }


                Intent intent2 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---------- Button Cerrar----------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the local variable is never
                // read.
                DialogCerrarRutina alerta = new MainActivity3.DialogCerrarRutina(com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //---------- Button Compartir ----------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown and opens the system chooser with a plain-text
                // link; the countdown stays paused on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite side as the progress value
        // falls.
        progressBar.setRotation(+180);
        textView = (TextView) findViewById(R.id.timer);
        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Aquí multiplicamos segundos por 1000 para convertir a milisegundos
        long totalMillis = duration * 1000;


        // Initial run. Its callbacks match those of the timer built by Continuar: while neither
        // flag is set they write seconds, progress and timeRemaining, and otherwise they cancel.
        timer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si no está pausado ni cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si está pausado o cancelado
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Llamar al método para realizar acciones cuando el temporizador termine
            }
        };
        timer.start();


    }

    /**
     * GIF animation follows visibility only; isPaused and the timer are untouched, so a paused
     * count stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();


        gifImageView.stopAnimation();

    }

    /**
     * Back never leaves directly: it opens the exit dialog and pauses without calling the default
     * handler.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alerta = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    //========================== METODO ONCOUNTDOWNFINISH =====================
    private void onCountdownFinish() {
        // Reiniciar la barra de progreso a cero cuando la cuenta regresiva termine
        progressBar.setProgress(0);

        // Reached only from a timer's onFinish with neither flag set. The progress bar has just
        // been cleared; next the whistle plays if pito (on by default) allows.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {

            SoundPool.playWhistle(getApplicationContext());
        }
        boolean tts = sharedPref.getBoolean("voz", true);
        // Speaks the pause word followed by the next exercise's name, the same cue the skip
        // control uses.
        if (tts) {
            String pausa = String.valueOf(getResources().getString(R.string.pausa));
            String next2 = String.valueOf(ejercicioNext);
            ttsManager.initQueue(pausa + next2);

        }


        // Pause_4 replaces this screen without animation, and finish() keeps the finished exercise
        // off the back stack.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //============ METODO PUBLICIDAD DEL BANNER ================
    private void setUpBottomBanner() {

        // Builds one request tagged with the test device id; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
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
        // Banner pausing and resuming follow the activity lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    //To pause ads during activity lifecycle events
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer here keeps its callbacks from touching views or starting Pause_4
        // after destruction; the banner is released too.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //=========================== DIALOGO CERRAR RUTINA =====================
    private class DialogCerrarRutina {
        /**
         * Exit confirmation. The X and Continuar buttons only dismiss it, so the countdown stays
         * paused until the on-screen Continuar control is pressed. Salir leaves for
         * Clase1ActivityMusculo1.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it the same way the X button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonMinimizar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonAceptar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonMinimizar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            buttonAceptar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Exiting flags the timer as cancelled and opens Clase1ActivityMusculo1.
                    // The dialog is then dismissed and this activity finishes.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);



                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
