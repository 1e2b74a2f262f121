/*
 * Runs one timed exercise screen with the same structure as MainActivity1. It shows a GIF read
 * from the assets, counts down 40 seconds as whole seconds and a progress bar, and gives spoken
 * and whistle cues controlled by preferences. The left arrow leads to Pause_11, while the right
 * arrow and the natural end of the countdown lead to Pause_12. Buttons and timers share isPaused,
 * isCanceled and timeRemaining. Pausing only sets a flag, each timer checks the flags on every
 * tick and cancels itself, and continuar builds a new timer from timeRemaining. The exit dialog
 * returns to Clase1ActivityMusculo1, and only a bottom banner ad is used.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Aquí pones el id del test device que te sale por el log cat, es la unica forma de que salgan los anuncios con el celular en modo depuración
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Texts for the current exercise, filled in onCreate. ejercicioName is also spoken by the left
     * arrow, and ejercicioNext by the right arrow and at the end of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It gives the first timer duration * 1000 ms and the progress
     * divisor duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Created near the end of onCreate. The listeners that call initQueue run only on clicks,
     * which come after onCreate returns, so they find the instance in place.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts or leaves the screen. Only continuar clears it, and
     * continuar does nothing while it is false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for good, by either arrow or the exit dialog, so that no later tick or
     * onFinish opens a pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick, used by continuar as the length of the new timer.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        // Must name a file in the app's assets, because it is opened with getAssets().open below.
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z56);




        ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_01);

        TextView nombreEjer = (TextView) findViewById(R.id.titulo);
        nombreEjer.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);


        //cargamos el archivo gif
        try {
            //usumos io.commons para leer los bytes del gif
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole file is read into a byte array that the GifImageView animates from. If
            // open or read throws IOException, the catch skips setBytes and onCreate continues.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final local copies captured by the info listener and put on the detail intent under
        // titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick while the detail screen is open, and
                // resumes only through continuar.
                isPaused = true;
                Intent ejercicio = new Intent(MainActivity11.this, DetailActivityClases.class);
                //Creamos la información a pasar entre actividades
                ejercicio.putExtra("titulo", titulo);
                ejercicio.putExtra("desc", desc);
                ejercicio.putExtra("gif", gif);
                ejercicio.putExtra("video", video);
                startActivity(ejercicio);

            }
        });

        // Access the device's key-value storage.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40, so the first timer runs 40 000 ms and progress is divided by 400.
        duration = Integer.parseInt("40");

        // muestra el diálogo de información
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Nothing else clears isPaused after the info dialog, so the countdown stays
                // stopped until continuar.
                isPaused = true;
                com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip ic = new DialogInfoClasesM6NoEquip(MainActivity11.this);
            }
        });


        //Lineas de codigo de anuncios adMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so a tap never restarts an active timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;  // Reiniciar el estado de pausa
                isCanceled = false;  // Reiniciar el estado de cancelación
                final long newDuration = timeRemaining;
                if (countDownTimer != null) {
                    // A paused timer cancels itself only on its next tick. Cancelling it here
                    // keeps it from writing to the views alongside the new timer.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause and cancel flags are read here and at the start of onFinish, so
                        // every path that should stop counting sets isPaused or isCanceled instead
                        // of holding a reference to the timer.
                        if (!isPaused && !isCanceled) {
                            // Integer division rounds seconds down, so 7 900 ms shows 7. Progress
                            // with duration 40 is ms / 400: 40 000 ms gives 100, and 10 000 ms
                            // gives 25.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();  // Llama al método onCountdownFinish() al terminar el contador
                    }
                }.start();

                // With "voz" on, which is the default, the resume is announced after the new timer
                // starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String Descanso = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Descanso);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Descanso);
                }
                // Only the flag is set. The running timer cancels itself at its next tick, and
                // timeRemaining keeps the last active value.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before finish() so that the old timer cannot also call
                // onCountdownFinish and open Pause_12.
                isCanceled = true;  // Detener la actividad actual

                if (sharedPref.getBoolean("voz", true)) {
                    String Descanso = getResources().getString(R.string.pausa);
                    // This announcement pairs the pausa string with the current exercise name,
                    // while the right arrow and onCountdownFinish use ejercicioNext.
                    String N_ejercicio_sig = ejercicioName;
                    ttsManager.initQueue(Descanso + N_ejercicio_sig);
                }
                // The left arrow leads to Pause_11. The right arrow and the natural end of the
                // countdown both lead to Pause_12.
                Intent Pausa = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(Pausa);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();  // Finalizar la actividad actual
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same shutdown as the left arrow: set both flags, announce, open the pause screen
                // without animation, then finish.
                isCanceled = true;  // Detener la actividad actual
                if (sharedPref.getBoolean("voz", true)) {
                    String Descanso = getResources().getString(R.string.pausa);
                    String N_ejercicio_anterior = ejercicioNext;
                    ttsManager.initQueue(Descanso + N_ejercicio_anterior);
                }
                Intent Pausa = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(Pausa);
                overridePendingTransition(0, 0);
                finish();  // Finalizar la actividad actual
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the countdown stays paused
                // behind it.
                DialogCerrarRutina cc = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout and sends a plain-text store link through the system
                // chooser.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored and fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        //tts
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40 000 ms for the first run, with an interval argument of 100.
        final long newDuration = duration * 1000;

        // Same tick and finish logic as the timer built in continuar. A change to either must be
        // repeated in the other.
        countDownTimer = new CountDownTimer(newDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();  // Llama al método onCountdownFinish() al terminar el contador
            }
        }.start();

    }

    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina cc = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being canceled. It plays the whistle if "pito" is
     * enabled (default true), announces the next exercise, then replaces this screen with
     * Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String Descanso = getResources().getString(R.string.pausa);
            String N_ejercicio_anterior = ejercicioNext;
            // Same spoken text as the right arrow: the pausa string followed directly by the next
            // exercise name.
            ttsManager.initQueue(Descanso + N_ejercicio_anterior);
        }
        Intent Pausa = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(Pausa);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds, wires and shows the exit dialog in its constructor, and callers discard the
     * instance. Its close and continue buttons only dismiss the dialog, so the workout stays
     * paused until continuar.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //quitamos el título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //cancelable
            dialog.setCancelable(true);
            //fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //cargamos los elementos de informacion
            ImageView closeDialog1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            closeDialog1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the next activity starts, so a still-running timer stops at its
                    // next tick and its onFinish cannot also open Pause_12.
                    isCanceled = true;
                    Intent closeClases = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(closeClases);

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown, because isPaused is still true.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    private void setUpBottomBanner() {
        //Esto es para ayudar que se vean los anuncios depurados
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The ad is requested once per onCreate, and the listener's callbacks do nothing.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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

        // The banner is resumed here, paused in onPause and destroyed in onDestroy, following the
        // activity.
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
        // Cancelling on destroy keeps a running timer from updating the views of a finished
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
