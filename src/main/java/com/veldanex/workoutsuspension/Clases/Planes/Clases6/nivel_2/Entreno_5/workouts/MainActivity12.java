/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise GIF and title with a
 * 40-second countdown and a draining progress bar, then moves to the next rest screen when time
 * runs out. One CountDownTimer shares state with the isPaused, isCanceled and timeRemaining
 * fields. Pause, info, share and close only raise isPaused, and the next tick then cancels the
 * timer; the continue button builds a fresh timer from timeRemaining. The arrows and the finish
 * callback each open a rest screen and finish this activity, with spoken cues and a whistle
 * controlled by preferences that default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each screen of this kind is bound to one exercise. Its strings, GIF asset and the rest screens
 * before and after it are all fixed in onCreate and the click handlers.
 */
public class MainActivity12 extends AppCompatActivity {
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Passed to addTestDevice when the banner's AdRequest is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;


    // Variables para almacenar el estado del temporizador
    private boolean isPaused = false;
    /**
     * The timer now driving the display. It is replaced on every resume, and the old one is
     * cancelled first so only one instance updates the views.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, used as the length of the timer built on
     * resume. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Exercise length in seconds. It also sets the progress divisor, so millis / (duration * 10)
     * gives the percent of the full length still left.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    //Variable del Boton Info
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Variable de Pause
    String ejercicioNext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Apretar Boton Info del Ejercicio
        ImageView buttonInfoEjercicios = findViewById(R.id.buttonInfoClases);
        // Setting the flag is all that pauses the countdown. The running timer cancels itself on
        // its next tick, within about 100 ms, and timeRemaining keeps its last value.
        buttonInfoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el GIF
                gifImageView.stopAnimation();
                // Establecer el estado del temporizador como pausado
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(MainActivity12.this);
            }
        });

        // The GIF name is an asset path opened below, and the video string is forwarded unchanged
        // to the detail screen.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // Title of the following exercise, spoken when moving forward or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.z49);


        ImageView ImageItem = findViewById(R.id.image);
        ImageItem.setImageResource(R.drawable.clases_06);

        TextView TextoItem = findViewById(R.id.titulo);
        TextoItem.setText(ejercicioName);

        // Mostrar GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the exception
            // is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Boton Info del Ejercicio
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ImageView imageViewEJ = findViewById(R.id.ejer12);
        imageViewEJ.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutItemIni = findViewById(R.id.info);
        linearLayoutItemIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el GIF
                gifImageView.stopAnimation();
                // Establecer el estado del temporizador como pausado
                isPaused = true;
                // Pauses like the info button, then passes the exercise data under the keys
                // titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //Sharedpreferences variabless
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is fixed at 40 seconds, parsed from a literal.
        duration = Integer.parseInt("40");

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        //Iniciar el Temporizador
        ImageView imageViewCon = findViewById(R.id.continuar);
        imageViewCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the tap unless the exercise is paused, so a running countdown is never
                // restarted or doubled.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the saved remainder. For example, pausing at 23400 ms gives a new
                // 23.4-second timer with the same 100 ms step.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancels any earlier timer so its late callbacks cannot overwrite timeRemaining
                // or the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000
                            // gives 50 and 399 gives 0. After a resume the bar still reads against
                            // the full 40 seconds, not the resumed span.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or cancelled must not move on to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference turns spoken cues on and off and counts as on when it is
                // unset.
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Pausar el Temporizador
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Announces the pause when voice is on. The countdown itself stops on its next
                // tick, when it sees the flag.
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Back Button
        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the next tick cancel the timer and keeps onFinish from
                // navigating a second time after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    textoPausa += ejercicioName;
                    ttsManager.initQueue(textoPausa);
                }
                // Goes back to the rest screen before this exercise and announces the current
                // exercise name again.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Forward Button
        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    textoPausa += ejercicioNext;
                    ttsManager.initQueue(textoPausa);
                }
                // Follows the same path as onCountdownFinish, minus the whistle and the progress
                // reset.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar o cancelar la rutina
        ImageView imageViewCancelar = findViewById(R.id.buttonClose);
        imageViewCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only dismisses or exits. Its other buttons leave isPaused true, so
                // the user must tap continue to resume.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Share
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not run out while the share chooser covers
                // the screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Barra de Progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the opposite side as its value falls.
        progressBar.setRotation(180);
        // Timer
        textView = findViewById(R.id.timer);
        // Iniciar TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);
        // Timer
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // Uses the same tick and finish logic as the resume timer in the continue handler. Any
        // change must be made in both copies.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever the state of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The system back action no longer leaves the screen. It opens the same confirm dialog as the
     * close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        // Este método se llama cuando se presiona el botón de navegación Atrás
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOGO CERRAR O CANCELAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor. The DialogCerrarRutina object itself
         * is not kept anywhere.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer cancelled so a pending finish cannot open the next rest
                    // screen after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and the ones below it in the task that share its
                    // affinity, then opens the plan screen fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. The "pito" preference
     * controls the whistle before the next exercise is announced and its rest screen opens.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            pausa += ejercicioNext;
            ttsManager.initQueue(pausa);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the request with the test device registered, then loads the banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener has no effect on the screen.
        final AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };

        mBottomBanner.setAdListener(adListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner lifecycle calls in case the layout lookup returned no view.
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
        // Cancels the timer so no tick or finish touches the views or starts a screen after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
