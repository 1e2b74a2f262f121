/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, its
 * looping GIF, a seconds label and a draining progress bar. A CountDownTimer ticks every 100 ms
 * and records timeRemaining. The pause, info, detail, share, close and back actions only set
 * isPaused, and the running timer cancels itself on its next tick. Play builds a fresh timer from
 * timeRemaining, so pausing and resuming rely on the shared flags and that field. When the
 * countdown ends, or the arrows are used, the activity starts MainActivity5 or MainActivity4 and
 * closes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {


    // PREFERENCES
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Rest length in whole seconds, set once in onCreate; it is also the base of the progress
     * divisor in both timers.
     */
    private int duration;
    /**
     * Set by every action that pauses; read by both timers' onTick and onFinish, and cleared only
     * by the Play handler.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen, so a timer still alive neither updates views nor navigates a
     * second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; Play restarts the countdown from this value.
     */
    private long timeRemaining = 0;


    /**
     * ejercicio0Name is spoken by the back arrow; the other four feed the title, the GIF, the
     * spoken cue at the end and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Deteniendo animacion cuando se cambia de app
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so gifImageView is already bound; this also restarts the
        // animation when the user comes back from another app.
        gifImageView.startAnimation(); //start gif animation
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); //stop gif animation
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        /*
         *  INFO ALERTA
         */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog counts as a pause; in this file only Play clears isPaused, so
        // the countdown stays stopped after the dialog closes.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(Pause_5.this);
            }
        });

        /* -----------------------------------------------------
           | PASAR VALORES A VARIABLES GLOBALES (CAMBIAR)      |
           -----------------------------------------------------*/
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // The GIF name is an asset path read below; the video id is only passed on to the detail
        // screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        /**
         * NOMBRE DEL EJERCICIO
         */
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        /**
         * ANIMACION GIF
         */
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because GifImageView takes a byte array; if
            // opening fails, the view stays blank.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // si el GIF no se puede cargar, se sigue sin animacion
        }

        // Marks the fifth step indicator; SRC_IN keeps the icon's shape and replaces its colours
        // with the red tint.
        ImageView ej5 = findViewById(R.id.ejer5);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);



        /* -----------------------------------------------------------------------------------------------
           | MANDAR VALORES A PANTALLA DETALLE EJERCICIOS                                                |
           ----------------------------------------------------------------------------------------------- */
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the exercise under the keys titulo, desc, gif and video,
                // and the rest is paused while it is shown.
                Intent i = new Intent(Pause_5.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // MENSAJE
        TextView mensaje = findViewById(R.id.textPausa);
        mensaje.setText(R.string.preparate);

        /* -----------------------------------------------------------------------------------------------
           | CARGANDO VALORES DE DATOS EN SHAREPREFERENCES                                               |
           ----------------------------------------------------------------------------------------------- */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);
        //PAUSA
        String userpausa = "40";
        // The rest length is fixed: parseInt gives 40, so milliseconds below is 40 * 1000 = 40000.
        duration = Integer.parseInt(userpausa);


        /* -----------------------------------------------------------------------------------------------
           | CONFIGURACION DE PROGRESS BAR                                                               |
           ---------------------------------------------------------------------------------------------- */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotated bar is drawn mirrored, so it empties toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        /* -----------------------------------------------------------------------------------------------
           | CONFIGURACION DE CUENTA ATRAS                                                               |
           ---------------------------------------------------------------------------------------------- */
        ttsManager = new TTSManager();
        // One TTSManager for the whole screen; every spoken cue below is queued through it.
        ttsManager.init(this);

        long milliseconds = duration * 1000;

        // The 100 ms interval keeps the label and bar smooth and bounds how late a pause takes
        // effect.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {

                // Each tick checks the flags and cancels itself, so a pause takes effect within one
                // 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms left shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against a pause or exit that arrives after the last tick, which would
                // otherwise still whistle, speak and navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicioName;
                    // Announces the exercise that MainActivity5 is about to show.
                    ttsManager.initQueue(sonido);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from the exercise screen does not return to this
                // rest screen.
                finishAffinity();
            }
        }.start();
        /* -----------------------------------------------------------------------------------------------
           | TRANSICION/ANIMACIONES (X) CERRAR                                                      |
           ----------------------------------------------------------------------------------------------- */

        ImageView CerrarRuteina = findViewById(R.id.buttonClose);
        // The close button asks for confirmation instead of leaving, and pauses the countdown
        // while the dialog is open.
        CerrarRuteina.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(Pause_5.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );
        // Sharing pauses the countdown and opens the system chooser with a plain-text store link.
        ImageView Compartir = findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                }
        );
        /* -----------------------------------------------------------------------------------------------
           | TRANSICION/ANIMACIONES     PLAY                                                                |
           ----------------------------------------------------------------------------------------------- */

        // Interacción con el usuario Boton Play
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play only acts after a pause, so repeated taps do not start extra timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue when the voice setting is on.
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
                gifImageView.startAnimation();
                // Restablecer la bandera de pausa cuando se hace clic en Play
                isPaused = false;
                isCanceled = false;
                // isPaused has just been cleared, so an earlier timer that has not ticked since
                // the pause would otherwise carry on beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sonido = ejercicioName;
                            ttsManager.initQueue(sonido);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /* -----------------------------------------------------------------------------------------------
           | TRANSICION/ANIMACIONES     STOP                                                                |
           ----------------------------------------------------------------------------------------------- */

        // Interacción con el usuario Boton Pausa
        ImageView stop = findViewById(R.id.pausa);
        // Pausing leaves the timer object alone; it sees isPaused on its next tick and cancels
        // itself, and timeRemaining keeps the value for Play.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause cue when the voice setting is on.
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        /* -----------------------------------------------------------------------------------------------
           | TRANSICION/ANIMACIONES BOTONES ADELANTE ATRAS                                               |
           ----------------------------------------------------------------------------------------------- */
        // Interacción con el usuario Atras (Set anterior)
        ImageView prev = findViewById(R.id.left);
        // The back arrow sets both flags so the running timer stops and cannot navigate, announces
        // the previous exercise and returns to MainActivity4.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicio0Name;
                    ttsManager.initQueue(sonido);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, finish closes only this screen.
                finish();
            }
        });
        // Interacción con el usuario Adelante (Siguiente Set)
        ImageView next = findViewById(R.id.right);
        // The forward arrow skips the rest of the countdown and goes to MainActivity5 like the
        // timer's end, but with no whistle and with finish instead of finishAffinity.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicioName;
                    ttsManager.initQueue(sonido);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    // BACK ALERT
    private class DialogCerrarRutina{
        /**
         * Builds and shows the confirmation dialog in its constructor; callers keep no reference
         * and set isPaused themselves.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until Play is
                    // tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so no timer callback can start another
                    // screen afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The exit goes back to the workout's overview screen, Clase6Nivel3Entreno19.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog; the countdown resumes through Play, not
                    // here.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        // Back opens the same confirmation dialog as the close button instead of leaving straight
        // away, and pauses.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* -----------------------------------------------------------------------------------------------
       | ANUNCIOS                                                                                    |
       ----------------------------------------------------------------------------------------------- */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * The bottom ad view, bound in onCreate and forwarded lifecycle calls in onResume, onPause and
     * onDestroy.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // addTestDevice tells the ads library to serve test ads to the device with this id; the
        // listener callbacks below do nothing.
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

    /* -----------------------------------------------------------------------------------------------
       | FUNCIONES DE LOS ANUNCIOS                                                                                   |
       ----------------------------------------------------------------------------------------------- */
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive when the banner view is not bound.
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
        // Only the latest timer is referenced here; earlier ones were cancelled by the Play
        // handler or cancelled themselves on a paused tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
