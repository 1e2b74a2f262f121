/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF loaded from assets, a circular progress bar and a seconds countdown, and it speaks cues
 * through TTSManager when the "voz" preference is on. onCreate wires the buttons and starts a
 * 35-second CountDownTimer. Pause, info, share and the exit dialog set isPaused; the running timer
 * then cancels itself on its next tick, leaving the remaining milliseconds in timeRemaining, and
 * the continue button builds a fresh timer from that remainder. When the countdown ends, or the
 * user skips, the activity opens a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Exercise title, description, GIF asset file name, video value and next exercise title. They
     * are set once in onCreate and then passed to the detail screen and the TTS announcements.
     */
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sizes the first timer (duration * 1000 ms) and is also the
     * progress divisor, so both timers keep the bar on the same scale.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * isPaused makes a running timer cancel itself at its next tick and makes onFinish skip the
     * transition. isCanceled has the same effect but is set when leaving the screen, so a late
     * tick or finish does not open a second pause screen.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Vertical
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before opening the info dialog, so the countdown stops at its next tick while the
        // dialog is up.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(MainActivity14.this);
            }
        });

        // VARIABLES
        //extras Clases
        ejercicioName = getResources().getString(R.string.z76);
        ejercicioDesc = getResources().getString(R.string.Desc_z76);
        ejercicioGif = "z76.gif";
        ejercicioVideo = "5P_54Ds7-D4";
        ejercicioNext = getResources().getString(R.string.z77);


        // cambiar imagen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //nombre ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //img ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened,
        // the view stays empty and the rest of setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Detail Clases
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //imagen materiales
        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //info ejercicios
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown, then opens the detail screen with the four values as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);// New activity
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // variables rutina
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string, so every run of this screen lasts 35 seconds.
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer before replacing it. On a pause, that timer has
                // normally already cancelled itself at its paused tick.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts from the saved remainder. For example, a pause at 20400 ms gives a new
                // 20.4 s countdown whose first tick shows 20 and progress 58 (20400 / 350).
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el temporizador y la barra de progreso con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same percent-remaining formula as the first timer, with the
                            // full duration as base, so a resumed bar continues from where it
                            // stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer for good. Resuming always builds a new one from
                            // timeRemaining instead of restarting this instance.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the transition if the user paused or left during the last tick
                        // interval.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The resume cue is spoken only when the "voz" preference is on, which defaults to
                // true.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

            }
        });

        //Ir a Pausa
        ImageView botonPausar = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag. The timer notices at its next tick, about 100 ms later, and cancels
        // itself; that tick does not overwrite timeRemaining.
        botonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        //Ir Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and block onFinish before leaving. The spoken cue
                // names the current exercise, and the screen moves to Pause_14 with no transition
                // animation, finishing this activity so it does not stay in the back stack.
                isPaused = true;
                isCanceled = true; // Indica que el temporizador se debe cancelar
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    String siguienteTotal = mensaje+siguiente;
                    ttsManager.initQueue(siguienteTotal);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ir Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the previous-exercise button, but announces the next exercise and
                // goes to Pause_15, the same target that the natural end of the countdown uses.
                isPaused = true;
                isCanceled = true; // Indica que el temporizador se debe cancelar
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    String siguienteTotal = mensaje+siguiente;
                    ttsManager.initQueue(siguienteTotal);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close and Share
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown while it is shown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses first, then shares a fixed plain-text message through the system chooser.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");//texto plano
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";//link
                send.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(send, "Share with"));
            }
        });


        // Progress
        // Configurar la barra de progreso circular
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the ring is drawn from the opposite side.
        progressBar.setRotation(180); // Rotar la barra de progreso

        // Texto que muestra el temporizador
        textView = findViewById(R.id.timer);

        // Inicializar helper
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        long TIMER_DURATION = duration * 1000;
        timer = new CountDownTimer(TIMER_DURATION, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el temporizador y la barra de progreso con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the full exercise still remaining: millis / (duration * 10). With
                    // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    // The seconds text truncates, so 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only an unpaused, uncancelled countdown reaching zero moves on to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }
    //Animación del gif según la visibilidad de la actividad
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused. onStop
        // stops it when the activity is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Si presiona el botón back
    @Override
    public void onBackPressed() {
        // Replaces the default back action: instead of leaving, it shows the exit dialog and
        // pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless, titleless dialog on construction, so callers need not
         * keep the instance. Close and continue only dismiss it and leave isPaused set, so the
         * countdown stays stopped until the on-screen continue button is pressed. Exit sets
         * isCanceled, finishes this activity and the ones below it in the task with
         * finishAffinity, then opens Clase6Nivel1Entreno22.
         */
        private DialogCerrarRutina(Context context) {
            //Banderas de diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //Coneccion con el xml
            //Botones
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps any pending onFinish from opening a pause screen while this activity
                    // is being torn down.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
                }
            });
            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            //Ver Dialog
            dialog.show();
        }
    }

    // Cuando el temporizador llegue a 0 se ejecuta esto
    private void onCountdownFinish() {
        // Clears the ring, plays the whistle if "pito" is on and announces the next exercise if
        // "voz" is on (both default to true). It then moves to Pause_15 and finishes this
        // activity.
        progressBar.setProgress(0);
        //Sonido de pito puesta
        if (sharedPref.getBoolean("pito", true)) {
            //se llama metodo pito
            SoundPool.playWhistle(this.getApplicationContext());
        }
        //Aviso de fin ejercicio audio TTS
        //voz = true de configuractiones
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa); //pausa
            String next = ejercicioNext;
            String aviso = pausa+next;
            ttsManager.initQueue(aviso);
        }
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //Animacion (no aplica animacion)
        finish(); //Cerrar
    }

    // BottomBanner
    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Keeps the banner's ad activity in step with the activity lifecycle, resuming here and
        // pausing in onPause.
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
        // Cancels any live timer, so no tick or onFinish runs against a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
