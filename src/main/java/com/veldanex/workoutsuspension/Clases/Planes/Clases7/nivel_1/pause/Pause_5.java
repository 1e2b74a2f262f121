/*
 * Runs a 65-second rest countdown shown before an exercise, with the exercise's name, GIF,
 * navigation and sharing on the same screen. One countdown timer drives a text counter and a
 * reversed progress bar. When it ends, it optionally whistles and speaks the exercise name, then
 * opens MainActivity5. Two flags, isPaused and isCanceled, are shared by every click handler and
 * the timer callbacks. Pausing makes the running timer cancel itself on its next tick, and
 * continuing starts a fresh timer from the last recorded remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Bottom ad view, loaded in setUpBottomBanner and forwarded the activity's resume, pause and
     * destroy events.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice so ad requests from that device are flagged as
     * test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Text-to-speech helper, created and initialised in onCreate before any handler queues speech
     * on it.
     */
    private TTSManager ttsManager = null;

    // Definición de las variables y constantes para la parte del código que se comparte entre todos los Ejercicios
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Set by every handler that stops the countdown; onTick cancels the timer when it sees this,
     * and the continue button checks it and clears it before restarting.
     */
    private boolean isPaused = false;
    /**
     * Replaced by a new instance each time the continue button resumes, so onDestroy cancels
     * whichever timer is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving via the arrows or the exit dialog, so a pending tick cancels the timer and
     * onFinish skips its navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button resumes from this value.
     */
    private long timeRemaining = 0;
    String ejercicio0Name, ejercicioName, ejercicioVideo, ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bloquear la rotación de pantalla a vertical y deshabilita la rotación automática
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Establecer el Xml la actividad
        setContentView(R.layout.activity_clase_ejercicio);

        // Para mostrar los cuadros de dialogo con Información de la app
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and pauses the countdown; the timer stops on its next tick.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1( Pause_5.this );
            }
        });


        // Variables necesarias para mostrar el contenido (Nombre, Imagen GIF, Descripción, etc.) de cada Ejercicio
        ejercicio0Name = getResources().getString(R.string.z44);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";


        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Cargar la imagen GIF del Ejercicio desde los assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView; if the asset can't be opened, the
        // screen shows no animation and everything else still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si no se puede cargar el GIF se continúa sin animación
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        // Cambiando el icono que se muestra en la actividad
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // Cambiando el Color del icono
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        // Cambiando el icono que se muestra en la actividad
        image.setImageResource(R.drawable.clases_07);


        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String e1 = ejercicioName;
        final String e2 = ejercicioDesc;
        final String e3 = ejercicioGif;
        final String e4 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", e1);
                intent.putExtra("desc", e2);
                intent.putExtra("gif", e3);
                intent.putExtra("video", e4);
                startActivity(intent);

            }
        });


        // Código necesario para la Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner uses it directly.
        setUpBottomBanner();


        // Código para mostrar en Idioma diferente en función del Idioma del Móvil
        TextView textViewRutina = findViewById(R.id.textPausa);
        textViewRutina.setText(R.string.preparate);

        // Variables necesarias para la parte del código compartida entre todos los Ejercicios
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, so millisInFuture below is 65 * 1000 = 65000 ms.
        duration = Integer.parseInt("65");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Código para activar y manipular el Contador al final de cada Ejercicio
        long millisInFuture = duration * 1000;

        // The first countdown starts as soon as onCreate runs; ticks arrive every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) { // decrementa cada 100 ms

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing cannot stop the timer directly, so the next tick stops it; timeRemaining
                // keeps the last value from before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds: 64999 ms shows 64 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 650, so 65000 ms gives 100, 32500 ms gives 50 and
                    // 649 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end just after a pause or cancel must not start the
                // next screen.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so sound and speech play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    // El sonido está habilitado, reproducirlo
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    // El sonido está habilitado, reproducirlo
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // Leads to the exercise whose name was just spoken; no transition animation is
                // shown.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so back does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        // Hacer clic en el botón Cerrar
        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; dismissing the dialog leaves the countdown
        // paused until continue is pressed.
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share sheet with the app's store link; the countdown is paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String extraText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, extraText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // Configuración de un botón para parar y reactivar el temporizador
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, so a tap during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // El sonido está habilitado, reproducirlo
                    String textos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textos);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old instance first keeps a single timer alive even if its
                // self-cancel has not run yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick logic as the first timer, but the progress bar still divides by
                    // the full duration, so a resume at 30000 ms sets progress to 30000 / 650 =
                    // 46.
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
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            // El sonido está habilitado, reproducirlo
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        // Realiza acciones al finalizar el temporizador
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Clearing both flags before start is required, or the first tick would cancel the
                // new timer at once.
                countDownTimer.start();

            }
        });


        // Configuración de un botón para parar y reactivar el temporizador
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the timer halts at its next tick, within
        // about 100 ms.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // El sonido está habilitado, reproducirlo
                    String textos = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textos);
                }
            }
        });


        // Hacer clic en el botón Hacia Atrás
        ImageView btnLeft = findViewById(R.id.left);
        // Going back sets both flags, so the timer cancels on its next tick and onFinish cannot
        // also navigate.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // El sonido está habilitado, reproducirlo
                    String name = ejercicio0Name;
                    // Speaks the name from R.string.z44 (ejercicio0Name) before opening
                    // MainActivity4.
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike onFinish's finishAffinity.
                finish();
            }
        });


        // Hacer clic en el botón Hacia Adelante
        ImageView btnRight = findViewById(R.id.right);
        // Skips the rest of the pause and goes straight to MainActivity5, with the same flag
        // handling as the back arrow.
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // El sonido está habilitado, reproducirlo
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, even if the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back action asks for confirmation instead of leaving; the countdown pauses
        // while the dialog is up.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Exit confirmation built and shown from its constructor; it uses the outer activity's flags
     * and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just closes the dialog and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, so a late tick or finish
                    // from the paused timer cannot open MainActivity5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            // Just closes the dialog; resuming the countdown still needs the screen's continue
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Builds a test-flagged request and attaches an ad listener whose load and close callbacks are
     * empty.
     */
    private void setUpBottomBanner() {

        // Solicitar banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Establecer eventos personalizados
        mBottomBanner.setAdListener(new AdListener(){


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

        // The banner is assigned in onCreate; the null check guards the lifecycle calls that run
        // after it.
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
    public void onDestroy(){
        super.onDestroy();
        // Cancels the current timer so no tick or finish callback runs on a destroyed activity,
        // then frees the ad view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Liberar recursos del BottomBanner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
