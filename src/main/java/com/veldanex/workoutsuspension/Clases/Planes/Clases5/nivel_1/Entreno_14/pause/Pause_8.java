/*
 * Runs a 40-second rest countdown before one exercise, showing that exercise's name, GIF and a
 * banner ad, and then opens the MainActivity8 screen. onCreate wires everything: a CountDownTimer
 * drives the seconds text and progress bar, and the buttons share the isPaused, isCanceled and
 * timeRemaining fields with it. Pausing works by raising isPaused so the next tick cancels the
 * timer, leaving timeRemaining at the last stored value; Continue then builds a fresh timer from
 * that value. Back, next and the exit dialog's leave button raise isCanceled so a pending finish
 * cannot also navigate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate; it sizes the first timer and also scales
     * the progress value in every tick, including ticks of timers made by Continue.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set to true by the info, close, share, pause, back and next buttons and by the back key;
     * only the Continue handler sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current; Continue replaces it, so onDestroy can cancel only the
     * latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Once true, ticks cancel their timer and onFinish returns at once; set by back, next and the
     * dialog's leave button, cleared by Continue.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick, later used as the length of the timer
     * Continue builds; it stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    //Definimos las variables secundarias
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Evitar cambios de orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Mostrar layout
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown; nothing here restarts
        // it, so only the Continue button resumes counting.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detenemos el GIF
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno14(Pause_8.this);
            }
        });


        // ejercicio0Name is spoken when going back, ejercicioName when moving forward or when the
        // countdown ends; the description, GIF file and video value go only to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view; if opening or
        // reading fails, the exception is ignored and the view gets no bytes.
        try {
            byte[] bytes2 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes2);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints its visible pixels in the chosen color.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //Poner el background
        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_05);

        // These locals fix the values as they are at this point; the info listener sends these
        // copies as extras.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detenemos el GIF
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;

                // The detail screen receives the exercise as four string extras under the keys
                // titulo, desc, gif and video.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The keys pito and voz are read at each use, not cached, and both default to true, so the
        // whistle and voice stay on unless a stored false turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal always parses to 40, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        //Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Hacer cuenta regresiva
        long millisInFuture = duration * 1000;
        // Ticks are requested every 100 ms; the multiplication above is done in int before
        // widening, which is well within range for 40.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly: the next tick sees the flag and
                // cancels it, and timeRemaining keeps the value from the last unpaused tick, so
                // resuming can replay up to one 100 ms interval.
                if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o cancelado
                    //Mostrar el tiempo restante dividido por 1000 para que muestre los segundos en lugar de milisegundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millisUntilFinished / (40 * 10), i.e. / 400: 40000 gives 100,
                    // 20000 gives 50, 399 gives 0; the text uses integer division, so 39999 shows
                    // 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }

            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or cancel, which would
                // otherwise whistle, speak and navigate away.
                if (isPaused || isCanceled) return;

                //Pitar si está activado
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Poner la barra de progreso a cero
                progressBar.setProgress(0);
                //Pasar al siguiente ejercicio cuando acaba el tiempo
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the finished workout screens are not left on the back stack; the
                // zero transition disables the switch animation.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // The exit dialog opens and the countdown pauses; dismissing the dialog without leaving
        // does not resume it.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_8.this);
                //Detenemos el GIF
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;
            }
        });

        // Sharing pauses the countdown as well; it stays paused after the chooser returns until
        // Continue is pressed.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detenemos el GIF
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView skip = findViewById(R.id.continuar);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pause there is no stopped timer to replace, so the tap is ignored.
                if (!isPaused) return;
                //Si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //Iniciar la secuencia de GIF
                gifImageView.startAnimation();
                // Reiniciar el temporizador
                isPaused = false; // Marcar que el temporizador no está en pausa
                isCanceled = false; // Marcar que el temporizador no está cancelado
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining; // Utilizar el tiempo restante en lugar del tiempo total
                // The flags were just cleared, so an old timer that was still live would no longer
                // be stopped by its own guards; cancelling it first keeps it from ticking or
                // finishing alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o cancelado
                            // Mostrar el tiempo restante dividido por 1000 para que muestre los segundos en lugar de milisegundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not by the resumed length, so
                            // the bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está en pausa o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and end-of-countdown path as the first timer, including
                        // finishAffinity on the way to MainActivity8.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        //Poner la barra de progreso a cero
                        progressBar.setProgress(0);
                        //Pasar al siguiente ejercicio cuando acaba el tiempo
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // The pause button only raises the flag and stops the GIF; the countdown actually stops at
        // its next tick.
        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detenemos el GIF
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;
                //Si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Both flags are raised so the running timer cancels on its next tick and a late onFinish
        // does nothing. This path uses finish(), so activities below this one stay on the stack.
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Marcar que el temporizador está en pausa
                isCanceled = true; // Marcar que el temporizador está cancelado
                //Si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Going back leads to the previous exercise screen, MainActivity7, and it
                // announces ejercicio0Name, the previous exercise.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Leads to the same screen as the end of the countdown, skipping the remaining time;
        // unlike that path it uses finish() rather than finishAffinity().
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Marcar que el temporizador está en pausa
                isCanceled = true; // Marcar que el temporizador está cancelado
                //Si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, such as after the detail screen
     * or the share chooser; isPaused is left as it is, so the countdown can stay stopped while the
     * GIF plays.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    //Detener el GIF
    @Override
    protected void onStop() {
        // Stops the GIF whenever the screen is no longer visible; onStart starts it again.
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never leaves the screen directly; it shows the exit
     * dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        //Detenemos el GIF
        gifImageView.stopAnimation();
        //Pausa
        isPaused = true;
    }

    // Cuadro de diálogo salir de la rutina
    private class DialogCerrarRutina {

        /**
         * All the work happens in the constructor: callers create an instance only to build and
         * show the dialog. Its close and continue buttons only dismiss it and leave isPaused set.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //Desactivar título por defecto
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Being cancelable lets the back key or a touch outside dismiss it, with the same
            // effect as the close button.
            dialog.setCancelable(true);
            //Fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Enlazar con el layout correspondiente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Botones
            ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving raises isCanceled so the stopped or running timer cannot navigate
            // afterwards, then finishes this screen and opens Clase5Nivel1Entreno14.
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detener el temporizador
                    isCanceled = true;
                    //Salir de la rutina
                    dialog.dismiss();
                    finish();
                    // The dialog is dismissed before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class));
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Mostrar cuadro de diálogo
            dialog.show();
        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; both listener callbacks are empty, so the load result changes nothing on screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);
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
        // The banner is null-checked before each lifecycle call, so these calls are skipped if it
        // was never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused along with the activity and resumed in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so it cannot tick or finish after the activity is destroyed;
        // the banner is released as well.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
