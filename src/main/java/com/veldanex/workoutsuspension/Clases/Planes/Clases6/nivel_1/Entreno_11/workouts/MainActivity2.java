/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's looping GIF, title
 * and info, and counts down a fixed duration on a text label and a progress bar. A shared pair of
 * flags, isPaused and isCanceled, makes the running timer stop itself on its next tick. The start
 * button rebuilds the timer from the saved remaining time. When the countdown reaches zero, or
 * either arrow is pressed, the screen optionally whistles and speaks, then opens one of two pause
 * screens and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds; it sets the initial countdown length and is also the
     * divisor that turns remaining milliseconds into a progress percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Milliseconds left as of the last tick that ran; the start button reads it to rebuild the
     * timer after a pause.
     */
    private long timeRemaining = 0;
    /**
     * When true, the next timer tick cancels the timer, and onFinish does nothing. Every pausing
     * action sets it, and only the start button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set together with isPaused when leaving the screen through an arrow or the exit dialog, so a
     * timer that still fires cannot trigger onCountdownFinish.
     */
    private boolean isCanceled = false;



    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken when moving forward to
     * the next step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button_info_clases = findViewById(R.id.buttonInfoClases);
        button_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses both the animation and the countdown; nothing here
                // resumes them, so the user must press start afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory for the view. If the asset cannot be read, the
        // exception is swallowed, the view stays empty, and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies of the exercise fields, captured by the info click listener and sent as
        // extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img_ejercicio_2 = findViewById(R.id.ejer2);
        img_ejercicio_2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout_info = findViewById(R.id.info);
        linearLayout_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before leaving for the detail screen, so the countdown is stopped when
                // the user returns.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String strDuration = "35";
        // Parses a fixed string, giving 35 seconds for this exercise.
        duration = Integer.parseInt(strDuration);


        //BANNER

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // PRESIONAR START ..............................................................................
        ImageView imageView_start = findViewById(R.id.continuar);
        imageView_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start works only as a resume. While the countdown is running, presses are
                // ignored, so a second timer is never stacked on the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el temporizador desde el lugar donde se pausó
                long remainingTime = timeRemaining; // Recupera el tiempo restante guardado
                // Cancels any earlier timer before a new one replaces the field, so at most one
                // timer object is referenced at a time.
                if (timer != null) {
                    timer.cancel();
                }
                // A fresh timer over only the saved remaining time. Its callbacks match the
                // initial timer built at the end of onCreate, so both must be changed together.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing or cancelling does not stop the timer directly. It stops itself
                        // here on its next tick, at most 100 ms after the flag is set. The saved
                        // timeRemaining then keeps the value from the last tick that ran.
                        if (!isPaused && !isCanceled) {
                            String secondsStr = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(secondsStr);
                            // Remaining milliseconds divided by duration*10 gives a percentage.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and 349 ms gives 0.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that lands between the last tick and the finish still
                        // blocks the move to the next screen.
                        if (isPaused || isCanceled) return;
                        // Pasar a la siguiente pausa al llegar a 0
                        onCountdownFinish();
                    }
                };

                // Iniciar el temporizador
                timer.start();

                // Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken resume cue is controlled by the "voz" preference, which defaults
                    // to true when it has never been set. The same check guards every spoken cue
                    // in this class.
                    String sTextEntry = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sTextEntry);

                }


            }

        });


        // PRESIONAR PAUSA............................................................................
        ImageView imageView_stop = findViewById(R.id.pausa);
        imageView_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag, and the timer notices it on its next tick. The
                // remaining time is whatever the last running tick saved.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sTextEntry = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sTextEntry);
                }

                isPaused = true;  // Esto detiene el temporizador
            }
        });

        // FLECHA IZQUIERDA……………………………………………………...............................................................
        ImageView imageView_left = findViewById(R.id.left);

        imageView_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so neither the timer's tick nor its onFinish
                // can start a second navigation.
                isPaused = true;  // Esto detiene el temporizador
                isCanceled = true;  // Esto marca el temporizador como cancelado
                if (sharedPref.getBoolean("voz", true)) {
                    String sTextEntry = getResources().getString(R.string.pausa);
                    String i = ejercicioName;
                    // Going back announces the current exercise name after the pause phrase and
                    // opens Pause_2.
                    ttsManager.initQueue(sTextEntry + i);
                }
                Intent pauseIntent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // FLECHA DERECHA……………………………………………………...............................................................
        ImageView imageView_right = findViewById(R.id.right);
        imageView_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;  // Esto detiene el temporizador
                isCanceled = true;  // Esto marca el temporizador como cancelado
                if (sharedPref.getBoolean("voz", true)) {
                    String sTextEntry = getResources().getString(R.string.pausa);
                    String i = ejercicioNext;
                    // Going forward announces the next exercise and opens Pause_3, the same target
                    // the countdown uses when it ends.
                    ttsManager.initQueue(sTextEntry + i);
                }

                Intent intent_right = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent_right);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // CERRAR ................................................................ x
        ImageView button_close = findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the unused local is enough. The
                // countdown is paused while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // SHARE …………. <

        ImageView img_share = findViewById(R.id.buttonShare);
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        //__________________________________________________________________________________________

        progressBar = findViewById(R.id.progressBar);
        // The bar is flipped 180 degrees, so its filled part shrinks from the opposite side as the
        // percentage drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created after all listeners are attached. They use it only when
        // clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35000 ms. A 100 ms interval makes the progress bar step in
        // roughly 0.3 percent increments.
        final long millisInFuture = duration * 1000L; // 35 segundos convertidos a milisegundos
        final long interval = 100; // Actualizar cada 100 ms para suavizar la animación
        timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String secondsStr = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(secondsStr);
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Pasar a la siguiente pausa al llegar a 0
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; isPaused is not checked
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // boton salir del celular

    @Override
    public void onBackPressed() {

        // The system back button behaves like the close button: it pauses and asks before leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor. Both the close icon and
     * the continue button only dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back button also just dismisses the dialog, with
            // the same effect as continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer canceled before the task is cleared, so a pending finish
                    // cannot open a pause screen. The plan's overview screen is then started as
                    // the new entry point.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It zeroes the bar, plays the
     * whistle if "pito" is enabled (default true), announces the next exercise, and replaces this
     * screen with Pause_3 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sTextEntry = getResources().getString(R.string.pausa);
            String i = ejercicioNext;
            ttsManager.initQueue(sTextEntry + i);
        }


        Intent intent_play_next = new Intent(MainActivity2.this, Pause_3.class);

        startActivity(intent_play_next);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks the identifier in DEVICE_ID as a test device before loading the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad loading and closing have no effect on the
        // workout flow.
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
        // The banner's resume and pause follow the activity's lifecycle. The null checks cover the
        // banner view not having been found.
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
        // Cancels the timer on destruction, so no further ticks update views of a finished
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
