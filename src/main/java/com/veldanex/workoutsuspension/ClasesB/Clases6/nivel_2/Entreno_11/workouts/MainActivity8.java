/*
 * Runs one timed exercise of a suspension-training circuit. It shows the exercise title, image and
 * GIF, then counts 40 seconds down in 100 ms ticks on a text timer and a progress bar. When the
 * count ends it can whistle and announce the next exercise before opening Pause_9. Buttons never
 * touch the timer directly: they set the shared flags isPaused and isCanceled, the timer cancels
 * itself on its next tick, and timeRemaining keeps the last tick's time so Continue can start a
 * fresh timer from there. Voice and whistle cues follow the "voz" and "pito" default preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Created and initialized near the end of onCreate, before the first timer starts; the
     * handlers that speak can only run after onCreate returns, so they always find it set.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, share, close, back and both navigation buttons, and cleared only by
     * Continue; while true, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen and cleared by Continue; it blocks ticks and onFinish just like
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue uses it as the new timer
     * length, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    //Banner de pie
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise length in seconds; the timers multiply it by 1000 for their length and by 10 for
     * the progress divisor.
     */
    private int duration;

    //Pantalla multimedia
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and raises the pause flag, so the countdown halts on its next tick while
        // the info dialog is shown; only Continue restarts it.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno11 dialog = new DialogInfoClases6Nivel2Entreno11(MainActivity8.this);

            }
        });

        /* Detalles Ejercicio */
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        ejercicioNext = getResources().getString(R.string.trx_08);
        /* Fin Detalles Ejercicio*/

        //Display imagen en el activity
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //Display name en el activity
        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        //Mostrar GIF ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be read, the
        // exception is ignored and the screen runs without the animation.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /* Detalles Ejercicio */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        /* Fin Detalles Ejercicio*/

        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //Boton info del ejercicio
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Detalles de cada ejercicio */
                gifImageView.stopAnimation();
                isPaused = true;

                // Hands the exercise details to DetailActivityClases under the keys titulo, desc,
                // gif and video.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
                /* Fin Detalles de cada ejercicio */
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, the exercise length in seconds.
        duration = Integer.parseInt("40");

        //Banner abajo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton Continuar
        ImageView button2 = findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (!isPaused) return;
                    //Mostrar GIF ejercicio
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    long duration = timeRemaining;

                    // Cancels the previous timer before its reference is replaced, so only the new
                    // timer can tick.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(duration, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // The divisor uses the full exercise length (40 * 10 = 400), not
                                // the shorter resumed length, so the bar continues where it
                                // stopped: 15000 ms left gives 15000 / 400 = 37.
                                int progress = (int) (millisUntilFinished / (MainActivity8.this.duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                // The first tick after a pause or cancel stops this timer, leaving
                                // timeRemaining at the last running value.
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Guards the case where pause lands after the last tick but before the
                            // end, so a paused exercise does not advance.
                            if (isPaused || isCanceled) return;
                            // Acción a realizar al finalizar el temporizador
                            onCountdownFinish();
                        }
                    }.start();

                    // Voice cues are on unless the "voz" preference has been turned off.
                    if (sharedPref.getBoolean("voz", true)) {
                        String msg = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(msg);
                    }
            }
        });

        //Boton Pausa
        ImageView button3 = findViewById(R.id.pausa);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Pausa el tiempo del temporizador y animación durante el click en pausa */
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

                // Only the flag changes here; the timer stops itself within one 100 ms tick.
                isPaused = true;
                /* Fin temporizador y animación */
            }
        });

        //Boton izquierda, retrocede dependida la clase
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    /* Pausa el tiempo del temporizador y animación durante el click en pausa */
                isPaused = true;
                // Canceling as well as pausing keeps both the ticks and onFinish from acting
                // before finish() takes effect.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(msg + name);
                }

                // Opens Pause_8 with no transition and finishes this screen, so going back does
                // not return to it.
                Intent i = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton derecha, avanza dependida la clase
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same target and message used when the
                    // countdown completes.
                    String name = ejercicioNext;
                    ttsManager.initQueue(msg + name);
                }

                Intent i = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton close de la routina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog; the pause stays after the dialog is
                // dismissed, so the user resumes with Continue.
                new MainActivity8.DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton share de la routina
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends the store link as plain text through the system share chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the shrinking progress is drawn from the opposite end of the
        // bar.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds * 1000 = 40000 ms for the first timer.
        long duration = this.duration * 1000;

        /* Iniciar un temporizador de la duración del ejercicio en intervalos de 100 milisegundos */
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity8.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Temporizador finalizado
                onCountdownFinish();
            }
        }.start();
        /* Fin temporizador */
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible again, for example after the
        // detail or share screen; the countdown stays as isPaused left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it opens the exit dialog
        // and pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the exercise stays
            // paused.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the timer canceled, clears the activity stack with finishAffinity and
                    // reopens Clase6Nivel2Entreno11.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from an onFinish that ran unpaused and uncanceled; it zeroes the bar, whistles
     * if "pito" allows, announces the next exercise and hands off to Pause_9 exactly like the
     * right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(msg + name);
        }
        Intent i = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds an ad request with the test device and loads it into the bottom banner; the
        // listener below ignores both events.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity; the null checks cover a banner that
        // findViewById did not find.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticking timer so its callbacks no longer update the views of a destroyed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

}
