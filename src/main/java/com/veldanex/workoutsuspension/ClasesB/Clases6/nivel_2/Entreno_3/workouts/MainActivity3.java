/*
 * Runs one timed exercise of a workout: it shows the title, a GIF read from assets, and a
 * 20-second countdown with a text and a progress bar, plus speech and whistle cues controlled by
 * the voz and pito preferences. The buttons, the back handler and the timers share isPaused and
 * isCanceled. When either flag is set the running timer cancels itself, and timeRemaining lets
 * continuar start a new timer from the last tick. The countdown ending unpaused and the right
 * button both open Pause_4, and the left button opens Pause_3. The close dialog can exit to the
 * workout overview, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It sets the first timer's length and scales the progress bar
     * for every timer.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate before the first timer starts, so onCountdownFinish always finds it set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in setUpBottomBanner, so that device receives test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data set in onCreate. ejercicioNext is the name spoken when the countdown ends or
     * the right button is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by every pausing action. Continuar only acts while it is true, and a running timer
     * cancels itself on its next tick once it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set on the paths that leave this screen; like isPaused, it stops the timer and blocks
     * onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it is the start value for the timer continuar
     * creates.
     */
    private long timeRemaining = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait, so rotation does not recreate the activity and restart the countdown
        // from 20 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Showing the info dialog pauses the exercise; continuar is the only way to resume
                // it.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno3 dialogo = new DialogInfoClases6Nivel2Entreno3(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Asset file name read below through getAssets().
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // Spoken after the pausa string when moving on to Pause_4.
        ejercicioNext = getResources().getString(R.string.trx_01);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // GifImageView takes its frames as a byte array, so the whole asset is read into
            // memory. On an IOException the view stays empty and setup continues.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // These locals are never reassigned, so the anonymous listener can capture them without
        // final.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four values travel under the keys titulo, desc, gif and video. The exercise
                // is still paused when this screen returns.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });





        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 20.
        duration = Integer.parseInt("20"); // duración del ejercicio en segundos



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns at once unless paused, so tapping during a running countdown changes
                // nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Actualizar bandera de pausa y continuar temporizador
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once. Any timer still running is cancelled first.
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, which is still 0 if the pause came before any tick
                // ran.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Ticks are requested every 100 ms, so a pause set between ticks is noticed on
                    // the next one.
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Mostrar el tiempo restante en el temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el progreso restante de la barra
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor is duration*10 = 200, so 20000 ms maps to 100 and 15000
                            // ms to 75. Using the full duration keeps a resumed bar continuous.
                            progressBar.setProgress(progress);

                            // Actualizar tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar temporizador si se pausa
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer ending after a pause or exit must not open Pause_4.
                        if (isPaused || isCanceled) return;
                        // Ejecutar cuando el temporizador ha finalizado
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on by default because voz defaults to true.
                boolean voz2 = sharedPref.getBoolean("voz", true);
                if (voz2 == true) {
                    String text = MainActivity3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


            }
        });


        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag, after the optional announcement. The timer stops
                // itself on its next tick and keeps timeRemaining for continuar.
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        ImageView buttonL = findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finish() so the running timer cancels itself on its
                // next tick instead of reaching onFinish and opening Pause_4 a second time.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Announces pausa followed by the current exercise name, then opens Pause_3 in
                    // place of this screen.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                MainActivity3.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonR = findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Announces pausa and the next exercise, then opens Pause_4, the same screen a
                    // finished countdown reaches.
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                MainActivity3.this.overridePendingTransition(0, 0);
                // finish() removes this exercise from the back stack, and zero transitions make
                // the switch instant.
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as back: the close dialog opens and the exercise pauses.
                new DialogCerrarRutina(MainActivity3.this);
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
                // The shared text is a store link for this package. The exercise stays paused
                // after the chooser closes.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // referenciar el barra de progreso y el temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored with its filled part anchored at the
        // opposite end.
        progressBar.setRotation(180);

        // Both views are assigned before the timer starts because every running tick writes to
        // them.
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onCountdownFinish may speak through it.
        ttsManager.init(this);

        // iniciar el temporizador cuenta atrás
        int countDownTime = duration * 1000; // duración del ejercicio en milisegundos
        // 20 seconds gives 20000 ms, with ticks requested every 100 ms.
        countDownTimer = new CountDownTimer(countDownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Mostrar el tiempo restante en el temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el progreso restante de la barra
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar temporizador si se pausa
                    cancel();
                }
            }

            public void onFinish() {
                // The normal path to the pause screen, taken only when neither flag is set at the
                // end.
                if (isPaused || isCanceled) return;
                // Ejecutar cuando el temporizador ha finalizado
                onCountdownFinish();
            }
        }.start();

    }

    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible, for example after the
        // detail screen, while the countdown keeps waiting for continuar.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is hidden.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers create it with new and keep
     * no reference. Its buttons change the enclosing activity's flags and can finish it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Window features must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog like the continue button does, leaving the exercise
            // paused.
            dialog.setCancelable(true);
            // A transparent background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the pending timer so it cannot open Pause_4 after the workout overview
                    // has been started.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity finishes this activity and those below it with the same
                    // affinity in the task. The overview is then started on its own.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until continuar.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }





    // método que se llama cuando el temporizador ha finalizado
    private void onCountdownFinish() {
        // poner la barra de progreso a cero
        progressBar.setProgress(0);
        // The whistle is on by default because pito defaults to true.
        boolean sonido = sharedPref.getBoolean("pito", true);
        if (sonido == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz == true) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            // The spoken text is the pausa string joined directly to the next exercise name.
            ttsManager.initQueue(pausa + ejercicio);
        }

        // This activity is replaced by Pause_4 without a transition, so back from there does not
        // return to this exercise.
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        MainActivity3.this.overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {

        String myDeviceId = MainActivity3.DEVICE_ID;
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(myDeviceId);
        final AdRequest adRequest = adRequestBuilder.build();
        // Loaded once in onCreate; the empty listener callbacks below do nothing on load or close.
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
        // The banner is resumed here, paused in onPause and destroyed in onDestroy, in step with
        // the activity.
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
        if (countDownTimer != null) {
            // Cancelling here stops ticks from updating views after the activity is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }
}
