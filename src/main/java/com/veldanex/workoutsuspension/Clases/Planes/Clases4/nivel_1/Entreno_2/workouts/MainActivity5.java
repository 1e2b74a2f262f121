package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise of the routine, counted down from duration seconds. Buttons set isPaused or
 * isCanceled instead of stopping the timer, and the timer reacts on its next tick. Going back
 * leads to Pause_5. Going forward or reaching the end leads to Pause_6, and the closing dialog
 * leads to the plan screen.
 */
public class MainActivity5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Starts false, so continuar is ignored until the exercise has been paused.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left, and cleared only by continuar. Either flag stops
     * the next tick and makes onFinish do nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. It is 0 until the first tick, and continuar
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Placed in every banner request as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity. A recreated activity
        // would rebuild the screen and start a new countdown from the full duration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        // Ventana emergente
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is paused before the info window opens. It resumes only through
                // continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is built and shown by its constructor, so the reference is not used
                // later.
                DialogInfoClases4Nivel1Entreno2 clases4Nivel1Entreno2 = new DialogInfoClases4Nivel1Entreno2(MainActivity5.this);
            }
        });

        // Nombre de los ejercicios
        ejercicioName = (getResources().getString(R.string.z38));
        ejercicioDesc = (getResources().getString(R.string.Desc_z38));
        ejercicioGif = ("z38.gif");
        ejercicioVideo = ("qcRAk5ydfu0");
        ejercicioNext = (getResources().getString(R.string.z73));

        // Imagen del ejercicio si es estático
        ImageView gifImageView1 = (ImageView) findViewById(R.id.image);
        gifImageView1.setImageResource(R.drawable.clases_04);

        // Nombre del ejercicio
        TextView ejercicioNombre = (TextView) findViewById(R.id.titulo);
        ejercicioNombre.setText((ejercicioName));

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is ignored. The screen still builds, but
            // without an animation.
            InputStream inputStream = this.getAssets().open((ejercicioGif));
            // The whole asset is read into memory, because setBytes takes a byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
        }

        // Iconos de la parte inferior
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Icono inferior 1
        ImageView icon4 = (ImageView) findViewById(R.id.ejer5);
        icon4.setImageResource(R.drawable.ic_tool_8);

        // Icono inferior 1 texto
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise before opening the detail screen. This screen stays on the
                // stack and its timer stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);

                // Enviar datos a la nueva actividad
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Icono inferior 2
        ImageView icon1 = (ImageView) findViewById(R.id.ejer11);
        // Only the first bottom icon is used for this exercise. The rest are hidden.
        icon1.setVisibility(View.GONE); // Ocultar si no hay imagen disponible

        // Icono inferior 3
        ImageView icon2 = (ImageView) findViewById(R.id.ejer12);
        icon2.setVisibility(View.GONE); // Ocultar si no hay imagen disponible

        // Icono inferior 4
        ImageView icon3 = (ImageView) findViewById(R.id.ejer13);
        icon3.setVisibility(View.GONE); // Ocultar si no hay imagen disponible

        // Icono inferior 5
        ImageView icon5 = (ImageView) findViewById(R.id.ejer14);
        icon5.setVisibility(View.GONE); // Ocultar si no hay imagen disponible

        // Icono inferior 6
        ImageView icon6 = (ImageView) findViewById(R.id.ejer15);
        icon6.setVisibility(View.GONE); // Ocultar si no hay imagen disponible


        // Duración circulo del cronometro
        String duracion = "35";

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of one exercise in seconds. The timers and the progress math all derive from it.
        duration = Integer.parseInt(duracion);

        // Setup ad banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused exercise is resumed. Without this check, a press while running
                // would add a second timer starting from timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, so two timers cannot count at once and both
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume builds a new timer from the value saved by the last tick. The
                // stopped timer is not reused.
                countDownTimer = new CountDownTimer(timeRemaining, 100 ) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing is cooperative: the flags only stop this timer at its next 100
                        // ms tick, so up to one tick can pass after a pause. timeRemaining keeps
                        // the last tick's value for the resume.
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }
                        // Actualizar el texto del TextView con el tiempo restante
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Calcular el progreso para el círculo y establecerlo en la ProgressBar
                        int progress = (int) (millisUntilFinished / (duration * 10)); // Ajustar para generar un círculo completo
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused, or after the screen was left, does
                        // nothing, so Pause_6 opens only after an uninterrupted run.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // Hablar si es preferencia del usuario
                if (sharedPref.getBoolean("voz", true) == true) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Hablar si es preferencia del usuario
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The voice prompt is queued before the flag is set. The timer itself stops only
                // on its next tick.
                isPaused = true;
            }
        });

        // Anterior
        ImageView previo = (ImageView) findViewById(R.id.left);
        previo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the running timer so that its onFinish cannot also start
                // Pause_6 after this screen has gone to Pause_5.
                isCanceled = true;
                // Hablar si es preferencia del usuario
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The prompt is the pausa string followed directly by the name, with no
                    // separator between them.
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Finishing means back from the pause screen does not return to this exercise.
                finish();
            }
        });

        // Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as going back: the running timer is stopped before Pause_6 opens from here.
                isCanceled = true;
                // Hablar si es preferencia del usuario
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Cerrar entrenamiento
        ImageView buttonClosed = (ImageView) findViewById(R.id.buttonClose);
        buttonClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mostrar el diálogo para cerrar la rutina
                DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itShare) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The chooser asks which app to use on each share, with "Share with" as its title.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the circle empty in the opposite direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);

        // Temporizador
        textView = findViewById(R.id.timer);

        // Created before the timer starts and before any button can be pressed. Every speaking
        // handler calls initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Pausa del tiempo en el entreno
        long durationInMillis = duration * 1000;

        // The first run starts from the full 35 * 1000 = 35000 ms as soon as the screen is built.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or a move to another screen only sets flags. This timer cancels itself
                // on its next tick, so onFinish does not run and does not open Pause_6 a second
                // time.
                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }
                // Actualizar el texto del TextView con el tiempo restante
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Calcular el progreso para el círculo y establecerlo en la ProgressBar
                int progress = (int) (millisUntilFinished / (duration * 10)); // Ajustar para generar un círculo completo
                progressBar.setProgress(progress);

                // Guardar el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    // Animación de pausa
    @Override
    protected void onStart()
    {
        super.onStart();
        // The animation follows visibility: it starts on onStart and stops on onStop. The
        // countdown is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }
    // Función que se llama cuando se presiona el botón Atrás del sistema
    @Override
    public void onBackPressed() {
        // Mostrar el diálogo para cerrar la rutina
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is the normal end of the exercise. It fills the bar to 0, plays the whistle and speaks
     * the next exercise if those preferences are on, then opens Pause_6 with no animation.
     * finish() removes this screen from the back stack.
     */
    private void onCountdownFinish() {
        // Actualizar el ProgressBar para completarlo
        progressBar.setProgress(0);
        // Pitar si es preferencia del usuario
        if (sharedPref.getBoolean("pito", true) == true) {
            // Reproducir el pitido
            SoundPool.playWhistle(getApplicationContext());
        }

        // Hablar
        if (sharedPref.getBoolean("voz", true) == true) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        // Iniciar la nueva actividad
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    // Anuncio
    private void setUpBottomBanner() {
        // This needs mBottomBanner to be looked up already, because the banner is used here
        // without a null check.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The constructor builds and shows the dialog right away. Dismissing it leaves the exercise
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // While the dialog is showing, back and taps outside it only dismiss the dialog. They
            // do not reach this activity's onBackPressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the dialog's continuar button only dismiss the dialog. Resuming
            // the countdown is left to the continuar button on the screen.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer before the task is cleared, so that no tick or onFinish runs
                    // against a closing screen.
                    isCanceled = true;
                    // finishAffinity clears this task's activities, and then the plan screen is
                    // started as the new destination.
                    dialog.dismiss();
                    // finishAffinity ends this activity and those below it in the task before the
                    // plan screen is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is forwarded the resume, pause and destroy lifecycle calls. The null check
        // covers calls made before findViewById has run.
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
        // Cancelling here keeps any tick or onFinish from reaching the views or opening Pause_6
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
