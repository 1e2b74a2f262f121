/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title, an animated GIF
 * from the app's assets and a 40-second countdown with a progress bar, then announces the next
 * exercise and opens Pause_15 when time runs out. The pause, info, share and close buttons and the
 * back key set isPaused, and the running timer cancels itself on its next 100 ms tick, leaving the
 * last value in timeRemaining. The continue button builds a fresh timer from timeRemaining, so the
 * two flags, timeRemaining and countDownTimer are state shared by every handler. The arrow buttons
 * skip to Pause_14 or Pause_15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise. A countdown runs for duration seconds, then the routine moves on
 * to Pause_15. Pausing works by setting flags that the running timer reads on its next tick.
 */
public class MainActivity14 extends AppCompatActivity {

    /**
     * Banner ad view, loaded in setUpBottomBanner and then paused, resumed and destroyed along
     * with the activity's own lifecycle.
     */
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set to 40 in onCreate; besides setting the first timer's length
     * it is the base of the progress divisor, so changing it rescales the bar as well.
     */
    private int duration;
    /**
     * Set by the pause, info, share, close and arrow handlers and by the back key; the timer does
     * not stop at once but cancels itself on its next tick, and only the continue button clears
     * the flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the step is being left (arrow buttons or the dialog's exit button), so neither a
     * late tick nor onFinish can move the routine on; continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * so time that passed between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Exercise data for this step: the name is the title and is spoken by the left arrow, the next
     * name is spoken when moving on, and name, description, GIF file and video value go to the
     * detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so a rotation does not recreate the activity, which would run
        // onCreate again and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ocultar gif
                gifImageView.stopAnimation();
                // Pausing here makes the timer cancel itself while the info dialog is open;
                // nothing in this class clears the flag except the continue button.
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno5(MainActivity14.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z75);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset ends in the empty catch, leaving the view without
            // animation while the rest of the screen keeps working.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the info listener below can capture them.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo;

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ocultar gif
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens on top of this one; onStop stops the GIF and onStart
                // restarts it on return, but the timer stays paused until continue is pressed.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //cargar las preferencias de  configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //cargar el tiempo de la actividad
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //botón continuar
        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless something paused the timer, so pressing continue while it runs
                // cannot start a second timer alongside it.
                if (!isPaused) return;
                // reanudar gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // A new timer replaces the cancelled one, counting down from the time saved at the
                // last tick. Any earlier timer is cancelled before the new one starts.
                long remaining = timeRemaining; // obtener el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, ticking every 100 ms;
                // a change to one must be mirrored in the other.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar la interfaz de usuario
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of duration: with duration 40 the divisor
                            // is 400, so 40000 ms gives 100, 20000 ms gives 50 and 999 ms gives 2.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guarded so a timer that ends after the user paused or left does not also
                        // open the next screen.
                        if (isPaused || isCanceled) return;
                        // Realizar acciones cuando el temporizador llegue a cero
                        onCountdownFinish();
                    }
                }.start();

                //cargar el texto de voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the voice preference, which defaults to on, is enabled.
                    String continua = getResources().getString(R.string.sn_weiter);
                    // Iniciar la cola de reproducción de voz
                    ttsManager.initQueue(continua);
                }

            }
        });

        //botón pausa
        ImageView botonPausa = findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ocultar gif
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    // Iniciar la cola de reproducción de voz
                    ttsManager.initQueue(pausa);
                }

                // The flag is set after the announcement is queued; the timer notices it on its
                // next tick and cancels itself.
                isPaused = true;
            }
        });

        // si clika ejercicio anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the old timer cannot reach
                // onCountdownFinish and open Pause_15 after this handler has already opened
                // Pause_14.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Announces this screen's own exercise name, unlike the right arrow and the
                    // timer end, which announce ejercicioNext.
                    String next = ejercicioName;
                    // Iniciar la cola de reproducción de voz
                    ttsManager.initQueue(pausa + next);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // No transition animation, and this activity finishes so the routine's screens do
                // not pile up on the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // si clika proximo ejercicio
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Iniciar la cola de reproducción de voz
                    ttsManager.initQueue(pausa + next);
                }

                // Same target as onCountdownFinish, so skipping ahead and letting the countdown
                // end lead to the same pause screen.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // muestra el cuadro de confirmación para cerrar la rutina
                new DialogCerrarRutina(MainActivity14.this);

                // ocultar gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ocultar gif
                gifImageView.stopAnimation();
                isPaused = true;
                String enlace = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, enlace);
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // progressBar and textView are assigned before the first timer starts, because every tick
        // writes to both.
        progressBar.setRotation(180); // para que empiece en 0 arriba
        textView = findViewById(R.id.timer);


        // Created after the listeners but before any timer starts; the handlers and
        // onCountdownFinish call initQueue on it, and none of them can run before onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity14.this);

        // The first run starts at full length, 40 × 1000 = 40000 ms, ticking every 100 ms;
        // textView shows whole seconds, so 39999 ms displays 39.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar la interfaz de usuario
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Realizar acciones cuando el temporizador llegue a cero
                onCountdownFinish();
            }
        }.start();
    }

    // Reanudar la animación cuando la actividad está visible nuevamente
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the timer is
        // still paused.
        gifImageView.startAnimation();
    }

    // Detener la animación cuando la actividad no está visible
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // muestra el cuadro de confirmación para cerrar la rutina
        new DialogCerrarRutina(MainActivity14.this);

        // ocultar gif
        gifImageView.stopAnimation();
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the timer.
        isPaused = true;
    }

    /**
     * Confirmation dialog built and shown from its constructor; as an inner class its exit button
     * can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it; like the close and continue
            // buttons this leaves isPaused set, and only the activity's continue button restarts
            // the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ACEPTAR Y CERRAR EL CUADRO EMERGENTE
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set first so the still-pending timer cannot move the routine on to Pause_15
                    // while the activity is being closed.
                    isCanceled = true;

                    //SALIR Y CERRAR EL CUADRO EMERGENTE
                    // finishAffinity() cierra las actividades de la tarea antes de abrir la nueva
                    dialog.dismiss();
                    finishAffinity();
                    Intent intento1 = new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class);
                    startActivity(intento1);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //CONTINUAR Y CERRAR EL CUADRO EMERGENTE
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Runs only from onFinish of a timer that is neither paused nor cancelled; it sets the bar to
     * 0 itself instead of relying on the last tick's value.
     */
    private void onCountdownFinish() {
        // Realiza acciones cuando el temporizador llega a cero
        progressBar.setProgress(0);

        // Reproducir sonido de notificación
        if(sharedPref.getBoolean("pito",true)) {
            // The whistle plays when the pito preference is on, which like the voice preference
            // defaults to on.
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // Iniciar la cola de reproducción de voz
            ttsManager.initQueue(pausa + next);
        }

        // iniciar la siguiente actividad
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
        // Cancelling here stops ticks from touching the views of a destroyed activity and stops a
        // pending finish from opening another screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
