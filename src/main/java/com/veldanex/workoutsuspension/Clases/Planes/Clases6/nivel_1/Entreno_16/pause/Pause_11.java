/*
 * Shows a 40-second get-ready countdown for a single exercise, with its title, GIF, a rotated
 * progress bar and an ad banner, and then opens MainActivity11. All handlers coordinate through
 * isPaused and isCanceled. Controls that pause only set a flag, and the timer cancels itself on
 * its next tick. Continue builds a replacement timer from timeRemaining, the milliseconds saved at
 * the last unpaused tick. Back opens MainActivity10, skip or the end of the countdown opens
 * MainActivity11, and the exit dialog returns to Clase6Nivel1Entreno16.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.Clase6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.DialogInfoClases6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen before exercise 9. When it ends or is skipped it opens MainActivity11, and back
 * opens MainActivity10.
 */
public class Pause_11 extends AppCompatActivity {
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Spoken only by the back button before MainActivity10 opens; ejercicioName is the exercise
     * titled here and announced on finish or skip.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Raised by info, detail, share, pause, close, the back key, back and skip; lowered only by
     * the continue button. Both timer callbacks test it alongside isCanceled.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when leaving via back, skip or the dialog's exit, and lowered by continue; while
     * set, no timer callback acts.
     */
    private boolean isCanceled = false; // Variable pausar
    /**
     * Last remaining time seen by an unpaused tick, 0 before the first one; continue starts its
     * new timer from this value.
     */
    private long timeRemaining = 0; // Variable pausar

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Bloquear la orientacion a vertical
        setContentView(R.layout.activity_clase_ejercicio);

        // Obtener el ImageView
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Agregar un escuchador de eventos al ImageView
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                // Pauses the GIF and flags the pause so the countdown cancels itself at its next
                // tick while the info dialog shows.
                gifImageView.stopAnimation();  //Pausar GIF
                isPaused = true;
                // Crear una instancia del diálogo personalizado
                DialogInfoClases6Nivel1Entreno16 dialogo = new DialogInfoClases6Nivel1Entreno16(Pause_11.this);
            }
        });

        //region EJERCICIOS NAME, ASSETS GIF, ASSETS VIDEO
        ejercicio0Name = getResources().getString(R.string.z64);
        // Title, description and GIF asset are used on screen and sent to the detail screen; the
        // video string only travels as the "video" extra.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        //endregion

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //region GIF
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Loads the full GIF asset into a byte array for GifImageView; if opening or reading
            // fails, no GIF is set and setup continues.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }//endregion

        //region IMAGENES
        // Ejercicios
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        // Colors the ejer11 icon red; with SRC_IN the tint takes the icon's colors while keeping
        // its outline.
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Background
        ImageView imagenClases = findViewById(R.id.image);
        imagenClases.setImageResource(R.drawable.clases_06);
        //endregion

        //region INFORMACION EJERCICIOS
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout boton = (LinearLayout) findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); //Pausar GIF
                isPaused = true;
                // Passes titulo, desc, gif and video by those keys; the countdown remains paused
                // after returning.
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //endregion

        //region Llamada de anuncios(AdView)
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();//endregion

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds: 40,000 ms for the timer and 400 as the progress divisor.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        // Initialised before the timer and handlers that queue speech through it.
        ttsManager.init(this);

        final long durationInMillis = duration * 1000;

        // countdown timer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer is stopped here on the first tick after a flag is raised, never by the
                // pause controls themselves; timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar también la ProgressBar
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Handles a flag raised after the final tick, so a paused or left screen makes no
                // sound and does not move on.
                if (isPaused || isCanceled) return;
                // play whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // play voice
                if (sharedPref.getBoolean("voz", true)) {
                    final String eName = ejercicioName;
                    ttsManager.initQueue(eName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes lower activities in the task with the same
                // affinity, whereas back and skip finish only this one.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; if the dialog is closed without exiting, the
                // countdown remains stopped until continue is pressed.
                new DialogCerrarRutina(Pause_11.this); // Mostrar el cuadro de diálogo de cerrar rutina
                gifImageView.stopAnimation(); //Pausar GIF
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //Pausar GIF
                isPaused = true;
                // Sends a plain-text share through the system chooser while the screen stays
                // paused.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns unless paused, which keeps a second timer from starting while one is
                // running.
                if (!isPaused) return;
                //region VOZ CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }//endregion

                //region GIF VIDEO CONTINUAR ENTRENAMIENTO
                gifImageView.startAnimation(); //Continuar GIF
                isPaused = false;
                isCanceled = false;
                //endregion

                final long remainingTime = timeRemaining;
                // The previous timer is cancelled in case it has not yet ticked since the pause.
                // The new one runs from the saved time, and progress still uses the full 40-second
                // divisor, so resuming at 30,000 ms shows 75.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's callbacks, so pause and continue can alternate any
                // number of times, each continue creating a new timer.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String eName = ejercicioName;
                            ttsManager.initQueue(eName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag and optionally speaks the pause message; the timer stops itself on
                // its next tick.
                gifImageView.stopAnimation(); //Pausar GIF
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //region BOTONES ATRAS Y SIGUIENTE
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raising both flags first keeps any pending tick or finish inert while the screen
                // closes; the previous exercise's name is announced as MainActivity10 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String eName = ejercicio0Name;
                    ttsManager.initQueue(eName);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skip = (ImageView) findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are handled as for back, but this announces the upcoming exercise and
                // opens MainActivity11 immediately, with no whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String eName = ejercicioName;
                    ttsManager.initQueue(eName);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion
    }

    // GIF Layout
    @Override
    protected void onStart() {
        super.onStart();
        // Animates the GIF again whenever the screen becomes visible; the countdown still depends
        // on the continue button because isPaused is not cleared.
        gifImageView.startAnimation();
    }

    // GIF Layout
    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while hidden; the timer is unaffected here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Abrir el cuadro de diálogo de cerrar rutina al presionar el botón de retroceso
        new DialogCerrarRutina(this);
        // The back key opens the exit dialog and pauses instead of leaving.
        gifImageView.stopAnimation(); //Pausar GIF
        isPaused = true;
    }

    //region publicidad Banner
    private void setUpBottomBanner() {

        // The request lists DEVICE_ID as a test device before loading; the ad listener does
        // nothing on load or close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        // Keeps the banner's state in step with the activity: resumed here, paused in onPause.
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
        // Stops the timer so no callback touches views or starts an activity after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the exit confirmation itself. The close button, the
         * continue button and a back-key dismissal all leave the screen paused; only the exit
         * button acts further.
         */
        private DialogCerrarRutina(Context mContext) {
            //region Cuadro Dialogo de Cerrar Rutina
            final Dialog dialog;
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets only the dialog layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Raises isCanceled so no timer callback can navigate, then finishes this
                    // screen and opens Clase6Nivel1Entreno16.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //endregion
            dialog.show();
        }
    }

}
