package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown before exercise 7 of this workout. It counts down a fixed rest, then opens
 * MainActivity8. The arrows jump to MainActivity7 or MainActivity8, and the buttons pause, resume,
 * share or close.
 */
public class Pause_8 extends AppCompatActivity {
    ImageView ejer7, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Passed as a test device in every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is announced only by the left arrow. ejercicioName is the title here, and it
     * is also announced when the pause ends or the right arrow is pressed.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    // SharedPreferences
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds. The timer runs for duration * 1000 ms and the progress formula
     * divides by duration * 10, so the value must be above zero.
     */
    private int duration;
    // Para pausar el timer
    private boolean isPaused = false;
    /**
     * Each continuar replaces this with a new instance. onDestroy cancels whichever one is
     * current.
     */
    private CountDownTimer countDownTimer;
    // Para saber si cancelo el timer
    private boolean isCanceled = false;
    //Para resumir el tiempo del timer
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No rotar la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run before the findViewById calls below, which all look up views in this layout.
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // The info dialog pauses the countdown and the GIF, but nothing here resumes them
                // when it closes. The user has to press continuar.
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno23(Pause_8.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // File name inside the app's assets. It is read below and also passed to the detail
        // screen.
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // Highlights exercise 7 in the row of exercise icons as the current position.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Ocultar los ejercicios 11 a 15
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //----------------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the screen still works without the animation. The exception
        // is dropped.
        try {
            // Abrir el archivo .gif desde los activos
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory, because GifImageView takes a byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Configurar el GifImageView con el archivo .gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        LinearLayout info = findViewById(R.id.info);
        // Copied into final locals, so the detail screen receives these values as they are at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown as well, so the rest time does
                // not run out while the user reads.
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                // These extra keys must match the names DetailActivityClases reads the values
                // under.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //----------------------------------------------------------------------------------------------------
        // ADMOB.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the lookup above, because setUpBottomBanner loads into mBottomBanner.
        setUpBottomBanner();
        //----------------------------------------------------------------------------------------------------


        // Inicio
        // Cambiar el nombre del ejercicio por - preparate -
        TextView pausa = findViewById(R.id.textPausa);
        // During the pause the label reads the prepare text instead of an exercise name.
        pausa.setText(R.string.preparate);

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo de duracion pausa
        duration = Integer.parseInt("40");

        // The bar and the timer text are looked up before the timer starts, because every tick
        // writes to both.
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties in the opposite direction as the countdown drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //----------------------------------------------------------------------------------------------------
        ttsManager = new TTSManager();
        // Initialised before the timer and the button handlers, since all of them may queue
        // speech.
        ttsManager.init(this);
        //----------------------------------------------------------------------------------------------------

        // Timer
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms, so the progress bar moves smoothly while the seconds text changes
        // only once per second.
        long countDownInterval = 100;
        // The countdown starts here in onCreate and not in onStart. Hiding and showing the screen
        // therefore neither restarts it nor pauses it.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly. The click handlers only set the flags,
                // and the next tick, at most 100 ms later, cancels the timer from inside. The last
                // saved timeRemaining is then the point that resume starts from.
                if (!isPaused && !isCanceled) {
                    // Actualizar la barra de progreso y el contador de tiempo
                    long seconds = millisUntilFinished / 1000;
                    // Integer division floors the value: 39999 ms shows as 39, and anything under
                    // 1000 ms shows as 0.
                    textView.setText(String.valueOf(seconds));

                    // Maps the remaining time to a 0 to 100 scale. The divisor is duration * 10,
                    // which is 400 for a 40 second pause, so 40000 ms gives 100 and 20000 ms gives
                    // 50. It only stays in that range while the timer never exceeds duration
                    // seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar y resumir el tiempo del timer
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A flag can be set after the last tick, too late for that tick to cancel the
                // timer. This check stops a paused or abandoned countdown from playing the whistle
                // and opening MainActivity8.
                if (isPaused || isCanceled) return;
                // Reproducir el sonido del silbato si la opcion de sonido esta activada en SharedPreferences (pito)
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Anunciar el siguiente ejercicio con voz si la opcion de voz esta activada en SharedPreferences (voz)
                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el nombre del siguiente ejercicio
                    String nextExerciseName = ejercicioName;

                    // This is the same name shown as this screen's title.
                    ttsManager.initQueue(nextExerciseName);
                }

                //Comenzar en la posicion 0 al acabar el timer
                progressBar.setProgress(0);

                // Siguiente actividad (Ejercicio)
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                // overridePendingTransition has to follow startActivity to suppress the animation
                // of that transition.
                startActivity(intent);
                overridePendingTransition(0, 0); // Eliminar la animacion de transicion
                // finishAffinity also closes the activities below this one in the same task, so
                // back from the next exercise does not return to this pause. The arrow buttons use
                // finish and leave those activities in place.
                finishAffinity();
            }
        }.start();
        //FIN.

        //--------------------------------------------------------------------------------------
        // Boton cerrar el ejercicio (CERRAR)
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog personalizado
                new DialogCerrarRutina(Pause_8.this);

                // Pausar el GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //--------------------------------------------------------------------------------------

        //--------------------------------------------------------------------------------------
        // Boton compartir la rutina en las redes sociales (COMPARTIR)
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so the rest does not end while the chooser is
                // open.
                isPaused = true;

                String textMsg = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_TEXT, textMsg);
                startActivity(Intent.createChooser(share_intent, "Share with"));
            }
        });
        //-------------------------------------------------------------------------------------

        // Play - Continuar (CONTINUAR)
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar does nothing unless something has set isPaused. Pressing it while the
                // countdown runs therefore cannot start a second timer.
                if (!isPaused) return;
                // Continuar el ejercicio, voz si la opcion de voz esta activada en SharedPreferences (voz)
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                // Both flags have to be cleared before the new timer starts. Otherwise its first
                // tick would see them set and cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante del temporizador actual (TIMER) Guardado
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer is cancelled here as well, because continuar can be pressed within
                // 100 ms of pause, before the old timer has ticked and stopped itself. With both
                // flags already cleared, that timer would keep running beside the new one and
                // could open MainActivity8 a second time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Actualizar el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la barra de progreso y el contador de tiempo
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // Same scale as the first timer. The divisor still uses the full
                            // duration, so after a resume the bar continues from where it stopped
                            // instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante del temporizador actual
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This is the same guard as in the first timer. A pause or a jump set
                        // after the last tick must not open the next screen.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Anunciar el siguiente ejercicio con voz si la opcion de voz esta activada en SharedPreferences (voz)
                        if (sharedPref.getBoolean("voz", true)) {
                            // Obtener el nombre del siguiente ejercicio
                            String nextExerciseName = ejercicioName;

                            ttsManager.initQueue(nextExerciseName);
                        }

                        //Comenzar en la posicion 0 al acabar el timer
                        progressBar.setProgress(0);

                        // Siguiente actividad (Ejercicio)
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Eliminar la animacion de transicion
                        finishAffinity();
                    }
                }.start();
            }
        });
        //-------------------------------------------------------------------------------------

        // Pausar el ejercicio (PAUSAR)
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer stops itself on its next tick and keeps the
                // remaining time for continuar.
                isPaused = true;

                // Pausado, voz si la opcion de voz esta activada en SharedPreferences (voz)
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });
        //-------------------------------------------------------------------------------------

        // IZQUIERDO (IR ATRAS)
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before leaving, so the running timer cancels itself on its
                // next tick. It cannot then reach onFinish and open MainActivity8 on top of the
                // screen the user chose.
                isPaused = true;
                isCanceled = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces ejercicio0Name, the exercise on the previous screen.
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // Actividad anterior (Ejercicio)
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Eliminar la animacion de transicion
                finish();
            }
        });
        //-------------------------------------------------------------------------------------

        // DERECHO (IR ADELANTE)
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as going back: the flags stop the pending timer before it can open
                // MainActivity8 a second time.
                isPaused = true;
                isCanceled = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the same name as the end of the countdown, because both paths open
                    // MainActivity8.
                    String nexEx = ejercicioName;
                    ttsManager.initQueue(nexEx);
                }

                // Siguiente actividad (Ejercicio)
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Eliminar la animacion de transicion
                finish();
            }
        });
        //-------------------------------------------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. This does not touch the
        // paused state of the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden. The countdown keeps running, because onStop does not set
        // isPaused.
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly. It opens the close dialog and pauses, and super.onBackPressed is
     * not called.
     */
    @Override
    public void onBackPressed() {
        // Mostrar el Dialog de salida del ejercicio personalizado
        new DialogCerrarRutina(this);

        // Pausar el GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Add a test device to show Test Ads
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
        // The null checks cover lifecycle calls that arrive before the banner has been found in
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
        // Cancels whichever timer is current, so no countdown keeps running after this screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Confirmation dialog for leaving the routine. Created only for its side effect of showing the
     * dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside touch. That, like closing
            // or continuing, leaves the countdown paused.
            dialog.setCancelable(true);
            // Clears the default window background, so only the layout's own background is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // All three ids must exist in cuadro_dialogo_cerrar_rutina. Otherwise the
            // setOnClickListener calls below throw a NullPointerException.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled so its next tick stops it. Without this it
                    // could still finish and open the next exercise after the user has left the
                    // routine.
                    isCanceled = true;
                    // Salir de la actividad
                    dialog.dismiss();
                    // finish does not end this method, so the plan screen is still started from
                    // this activity. Only this screen is closed, not the other activities in the
                    // task.
                    finish();
                    // Te redijo a la clase correspondiente
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
    //----------------------------------------------------------
}
