/*
 * Runs the rest countdown before the tenth and last exercise of this workout. It shows that
 * exercise's title and GIF, counts down 40 seconds in a text and a flipped progress bar, and when
 * time runs out it whistles and speaks the exercise name if the preferences allow, then opens
 * MainActivity15 and closes the task. Pause, info, share, close and back only set isPaused. The
 * next tick sees the flag, cancels the timer and leaves the last value in timeRemaining, and the
 * resume button builds a fresh timer from that value. The left and right arrows jump at once to
 * MainActivity9 or MainActivity15. An ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause;

import android.app.Dialog;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds. It also acts as the divisor that turns remaining milliseconds
     * into progress.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    //Text To Speech (Voz)
    private TTSManager ttsManager = null;

    // Logica e mejora del temporizador (Para el Pause y Continuar)
    private boolean isPaused = false;
    /**
     * Replaced by a new instance each time the resume button is pressed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, through the arrows or the exit dialog. The resume button
     * clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It is 0 until the first
     * tick writes it, and a resume builds its timer from this value.
     */
    private long timeRemaining = 0;

    //Uso de anuncios de Admob (Google)
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * These describe the exercise that follows this pause. They feed the title, the GIF, the
     * detail screen and the spoken announcement at the end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the left arrow goes back to the previous exercise.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Ejercicios que se realizan
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses before opening the exercise list. Closing that dialog does not resume anything,
        // so the count continues only through the resume button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(Pause_15.this);
            }
        });

        //Ejercicio al que deseas regresar (En el Pause)
        ejercicio0Name = getResources().getString(R.string.trx_14);

        ejercicioName = getResources().getString(R.string.trx_22);
        ejercicioDesc = getResources().getString(R.string.trx_22);
        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";

        //Ejercicios (Imagen en el ProgressBar)
        ejer11 = findViewById(R.id.ejer11);
        // The workout has ten exercises, so icons 11 to 15 of the shared progress row are hidden.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into bytes, as the info dialog does. On an IOException the view is
        // left without an animation and setup goes on.
        byte[] gifBytes = null;
        try {
            InputStream gifInput = getAssets().open(ejercicioGif);
            gifBytes = IOUtils.toByteArray(gifInput);

            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Imagen del ejercicio que se realiza (En la barra progreso)
        ejer10 = findViewById(R.id.ejer10);
        // Tints the tenth icon red to mark the current position in the routine.
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer10.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        //Imagen (Al lado del tiempo)
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Final copies fix the values at setup time for the info listener below.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        //Conocer que hace el ejercicio
        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen also pauses the countdown. Returning here leaves it
                // paused until resume is pressed.
                Intent detailActivity = new Intent(Pause_15.this, DetailActivityClases.class);
                detailActivity.putExtra("titulo", titulo2);
                detailActivity.putExtra("desc", desc2);
                detailActivity.putExtra("gif", gif2);
                detailActivity.putExtra("video", video2);
                startActivity(detailActivity);
            }
        });

        //Uso de anuncios de Admob (Banner)
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        //Elementos del Pause (Tiempo y progreso)
        TextView textCambio = findViewById(R.id.textPausa);
        textCambio.setText(R.string.preparate);

        // The preference keys "pito" (whistle) and "voz" (voice) both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar empties from the opposite side of its default direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Text To Speech (Voz)
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temporizador de Pause (Programacion)
        countDownTimer = new CountDownTimer((long) duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never stops the timer directly; the next tick, at most about 100 ms
                // later, cancels it. timeRemaining is not written on that tick, so it keeps the
                // last running value.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Integer division shows whole seconds only: 39950 ms displays as "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50,
                    // and anything below 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the end arrives while paused or after leaving, nothing plays and no
                // navigation happens.
                if (isPaused || isCanceled) return;

                //Activacion (Sonidos y siguiente ejercicio)
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity15 does not return to this pause.
                Intent dia1 = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(dia1);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Cerrar el Pause
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog shows itself in its constructor. The flag set next keeps the
                // countdown from finishing behind it.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir en las redes sociales
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Wraps the send intent in a chooser so the user picks the target app each time.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton para continuar con la rutina (Resume)
        ImageView botonResume = findViewById(R.id.continuar);
        botonResume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing while the countdown is running, which keeps a running timer from
                // being replaced mid-count.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the field is overwritten, so two timers never
                // tick together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but still divides by the full duration, so the bar
                // continues where it stopped: 12000 ms left gives 12000 / 400 = 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest path as the first timer, applied to the resumed one.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent dia1 = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(dia1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Boton para pausar la rutina
        ImageView botonPausar = findViewById(R.id.pausa);
        botonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only flags the pause; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Ejercicio hacia atras
        ImageView ejercicioBefore = findViewById(R.id.left);
        ejercicioBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and keeps its onFinish from opening
                // MainActivity15 as well.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // Unlike the timer's finishAffinity, finish() closes only this activity.
                Intent dia1 = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(dia1);
                overridePendingTransition(0, 0);

                //Cerrar la actividad actual
                finish();
            }
        });

        //Ejercicio hacia adelante
        ImageView ejercicioAfter = findViewById(R.id.right);
        ejercicioAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skips the rest of the pause and opens the same screen the countdown would have
                // opened.
                Intent dia1 = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(dia1);
                overridePendingTransition(0, 0);

                //Cerrar la actividad actual
                finish();
            }
        });
    }

    //Reanudar el Gif (Cuando retornas a la actividad)
    protected void onStart() {
        // Restarts the GIF each time the activity becomes visible, including right after onCreate
        // and while the countdown is paused.
        super.onStart();
        gifImageView.startAnimation();
    }

    //Pausar el Gif (Cuando sales de la actividad)
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Programacion para el boton que sale de la actividad
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. Leaving goes only through
        // the dialog's exit button.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its buttons can set isCanceled and finish this activity. The dialog is built
     * and shown by the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina() {

            final Dialog dialog = new Dialog(Pause_15.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any timer still running so it cannot navigate after the user has
                    // chosen to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the pause and opens the workout's overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class));
                }
            });

            // Only dismisses the dialog. The countdown stays paused until the resume button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Marks the device whose id is in DEVICE_ID as a test device in the ad request before
        // loading the banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    // AdView mBottomBanner Life Cycle
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a lifecycle call that arrives before the banner is assigned in
        // onCreate.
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
        // Cancelling here keeps a timer that is still running from firing onFinish and starting
        // MainActivity15 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
