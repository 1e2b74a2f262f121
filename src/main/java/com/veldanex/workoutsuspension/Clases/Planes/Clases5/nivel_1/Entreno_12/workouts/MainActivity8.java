/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise GIF from assets,
 * counts down 40 seconds with a progress bar and seconds label, and then moves on to the next rest
 * screen. The isPaused and isCanceled flags are shared between the button handlers and the timers.
 * Each timer tick checks them and cancels itself when either is set, and timeRemaining keeps the
 * last ticked value so that the continue button can start a new timer from there. Voice prompts
 * and the end whistle follow the "voz" and "pito" preferences, and a bottom ad banner follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts;

import android.app.Activity;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that leaves or interrupts the exercise. A running timer cancels itself
     * on its next tick once this is true, and the continue button only acts while it is true.
     */
    private boolean isPaused = false; // Variable de estado para la pausa
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, not merely paused. Set by the previous, next and exit
     * actions so that no timer tick or finish can start another navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It is the starting length of the timer
     * built by the continue button.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds. Both the initial timer length and the progress divisor are
     * derived from it.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialog de Descripcion del Entreno
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog freezes the GIF and pauses the countdown, which stops at its
        // next tick. The dialog is created here only for its own side effects.
        buttonInfoClases.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            DialogInfoClases5Nivel1Entreno12 dialogInfoClases5 = new DialogInfoClases5Nivel1Entreno12(MainActivity8.this);
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView Pic = findViewById(R.id.image);
        Pic.setImageResource(R.drawable.clases_05);

        TextView selTitulo = findViewById(R.id.titulo);
        selTitulo.setText(ejercicioName);

        // * Animacion GIF *
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is swallowed and the screen runs without
        // an animation.
        try {
            // Abre el archivo gif desde la carpeta assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // * END Animacion GIF *


        // * Paso la informacion del Ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // * end Paso la informacion del Ejercicio


        // * Icono Herramienta necesaria *
        ImageView herramienta = findViewById(R.id.ejer8);
        herramienta.setImageResource(R.drawable.ic_tool_8);
        // * end icono Herramienta necesaria *


        // * Detalle del Ejercicio *
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown as well, so the exercise stays paused
        // after the user returns until continue is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity8.this, DetailActivityClases.class);
                detailIntent
                        .putExtra("titulo", title)
                        .putExtra("desc", desc)
                        .putExtra("gif", gif)
                        .putExtra("video", video);

                startActivity(detailIntent);
            }
        });
        // * end Detalle del Ejercicio *


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        // * Start Banner Publicitario *
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // * end Start Banner Publicitario *


        ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start a second timer on top of a
                // running one.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // * Reiniciar el temporizador con el tiempo restante *
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o ha sido cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50. The bar therefore shows the percentage of the full
                            // exercise still left, even when the timer restarts with a shorter
                            // remaining time.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress); // Update progress bar
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está en pausa o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel in the last interval must not advance to the next
                        // screen, because the user has stopped or already left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // * END Reiniciar el temporizador con el tiempo restante *


                if (sharedPref.getBoolean("voz", true)) {
                    String vozz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozz);
                }

            }
        });


        ImageView imageView1 = findViewById(R.id.pausa);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag. The timer is not cancelled here but on its next tick, and
                // the value stored by the tick before that one becomes the resume point.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String vozz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozz);
                }

                isPaused = true;
            }
        });


        // * Boton Ejercicio Anterior *
        ImageView left = findViewById(R.id.left);
        // Goes back to the previous rest screen. Both flags are set first so that the running
        // timer cancels itself and cannot fire onCountdownFinish after this activity has finished.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozz = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Announces the pause phrase followed by the current exercise name.
                    ttsManager.initQueue(vozz + name);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the switch between the
                // exercise and rest screens happens instantly.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // * end Boton Ejercicio Anterior *

        // * Boton Ejercicio Siguiente *
        ImageView rigth = findViewById(R.id.right);
        // Skips ahead to the same rest screen the countdown reaches on its own, and announces the
        // next exercise by name.
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozz = getResources().getString(R.string.pausa);
                    String name2 = ejercicioNext;
                    ttsManager.initQueue(vozz + name2);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // * end Boton Ejercicio Siguiente *


        // * Alerta para cerrar el Entrenamiento Sin Guardar *
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Only shows the confirmation dialog and pauses. Leaving the workout happens only through
        // the dialog's exit button.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Activity activity = MainActivity8.this;
                new DialogCerrarRutina(activity);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // * end Alerta para cerrar el Entrenamiento Sin Guardar *


        // * Boton para compartir App *
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the exercise before handing a text link to the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // * end Boton para compartir App *


        // * Cuenta Regresiva con Progresbar *
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar visibly drains in the opposite direction as the
        // progress value falls from 100 towards 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Text-to-speech is created here, before the first timer starts, but after the click
        // handlers above that use it. Those handlers only run after onCreate returns, so it is
        // ready by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // duration * 1000 turns seconds into milliseconds: 40 becomes 40000. The tick interval
        // passed is 100 ms.
        long countdownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o ha sido cancelado
                    // Whole seconds are shown by truncation, so 39999 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Update progress bar
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está en pausa/cancelado
                }
            }

            // Reached only if no pause or cancel was seen. It advances automatically to the next
            // rest screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        // * end Cuenta Regresiva con Progresbar *


    } // end onCreate

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen. The countdown is not resumed; it stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }


    /**
     * Back navigation is replaced by the exit confirmation, which also pauses the exercise,
     * instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        new MainActivity8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // * Alerta para cerrar el Entrenamiento Sin Guardar *
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or an outside touch, which, like the close and
            // continue buttons, leaves the exercise paused until continue on the main screen is
            // pressed.
            mDialog.setCancelable(true);

            // Transparent window background so that the custom layout's own shape shows instead of
            // the default dialog frame.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = mDialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = mDialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = mDialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Sets the cancel flag before leaving, so that any timer still alive stops at
                    // its next tick and its finish does not open a rest screen.
                    isCanceled = true;

                    mDialog.dismiss();
                    // finishAffinity clears this activity and those below it in the task, then the
                    // workout's plan screen is started as the place to return to.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class));
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }
    // * end Alerta para cerrar el Entrenamiento Sin Guardar *


    private void onCountdownFinish() {

        // Empties the bar, because the last tick may have drawn a value just above zero before the
        // timer ended.
        progressBar.setProgress(0);

        // Both sound cues default to on when the preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String vozz = getResources().getString(R.string.pausa);
            String name2 = ejercicioNext;
            // Speaks the pause phrase with the next exercise's name, the same cue as the next
            // button.
            ttsManager.initQueue(vozz + name2);
        }

        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from the rest screen does
        // not come back to a timer that has already ended.
        finish();

    }


    /**
     * Loads the bottom banner with a request built for a registered test device. The listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner pause and resume follow the activity's own lifecycle. The null check covers a
            // failure before the banner was found in onCreate.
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
        // Cancels a timer that is still running, so that it cannot tick against views or fire
        // navigation after destruction, for example when the system destroys the activity without
        // any button being pressed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
} // end MainActivity8
