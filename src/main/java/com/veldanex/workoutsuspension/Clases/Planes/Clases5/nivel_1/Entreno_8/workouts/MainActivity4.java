/*
 * Runs one timed exercise screen inside a fixed workout sequence: it shows the exercise title and
 * an animated GIF loaded from assets, then counts down 25 seconds on a progress bar and timer
 * text. The isPaused and isCanceled flags are shared by every button and by both countdown timers,
 * and a running timer cancels itself on its next tick when either flag is set. When the countdown
 * ends, the screen plays an optional whistle and voice cue and hands over to Pause_5. The arrow
 * buttons jump to Pause_4 or Pause_5, and the close dialog exits to the workout's overview screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One screen of the workout sequence; it finishes itself whenever it moves to a neighbouring pause
 * screen.
 */
public class MainActivity4 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise and cleared only by the continue button;
     * the countdown reads it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is about to leave for good, so that no late tick or finish of a timer
     * can start a second activity.
     */
    private boolean isCanceled = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress bar value in onTick.
     */
    private int duration;
    /**
     * Last millisUntilFinished recorded by a tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Funcion para forzar la orientacion de la activity
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //----------------------------Boton Dialogo Informacion del entreno-------------------------------------
        ImageView image_info_entreno = findViewById(R.id.buttonInfoClases);
        image_info_entreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the workout info dialog
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing here only stops the animation and sets the flag; closing the dialog does
                // not resume, so the user must press continue.
                new DialogInfoClases5Nivel1Entreno8(MainActivity4.this);
            }
        });
        //-----------------------------------------------Ejercicio Descripcion--------------------------------------
        ejercicioName = (getResources().getString(R.string.z01));
        ejercicioDesc =  (getResources().getString(R.string.Desc_z01));
        // Asset file name read below and also handed to the detail screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        //Ejercicio Siguiente
        ejercicioNext = (getResources().getString(R.string.z38));

        //Imagen fondo png
        ImageView imageFondo = findViewById(R.id.image);
        imageFondo.setImageResource(R.drawable.clases_05);

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory, because GifImageView plays from a byte array; if the
        // asset fails to open, the view stays empty and the screen still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //Pasamos los datos para la activity de detalle como final
        final String titulo_imagen = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //-----------------------------------------------Imagenes Info ejercicio--------------------------------------
        //Imagen ejercicio
        ImageView image_ejercicio = findViewById(R.id.ejer4);
        image_ejercicio.setImageResource(R.drawable.ic_tool_8);
        //Clicker click ejercicio para activity detail ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_imagen);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //-----------------------------------------------Ocultar Imagenes Info ejercicio Restantes--------------------------------------
        ImageView ejer9 = findViewById(R.id.ejer9);
        // This exercise uses only the first icon slots of the shared layout, so the remaining
        // slots are hidden.
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // cargar duracion tiempo entre ejercicios
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fixed value 25 gives a 25-second countdown; sharedPref, loaded just above, is used
        // only for the voice and whistle switches.
        duration = Integer.parseInt("25");

        //------------------Google Ads (Pie de pagina)-----------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //------------------Boton continuar (Weiter)-----------------------------
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring the press while running stops a second timer from being started
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the time before the old timer is cancelled, so the new timer starts from
                // the last value a tick recorded.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Replaces the cancelled timer with one that has the same tick logic as the first
                // timer in onCreate but starts from the remaining time.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Divides by duration*10 so the value falls from 100 to 0 over the full
                        // countdown: with duration 25, 25000 ms gives 100, 12500 ms gives 50 and
                        // 249 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or cancel must not move on to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voz Weiter
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice cue is on by default when the "voz" preference has never been
                    // stored.
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        //--------------boton Pause-------------------------------
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Voz Pause
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_Pause);
                }

                // The running timer only notices this on its next tick, within 100 ms, and cancels
                // itself; timeRemaining keeps the last recorded value.
                isPaused = true; // Set the isPaused field to true

            }
        });

        //--------------boton atras-------------------------------
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la cuenta atrás
                isPaused = true;
                // Setting both flags stops the timer here and keeps onFinish from also launching
                // Pause_5.
                isCanceled = true;

                // Agregar el mensaje de voz para indicar el ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Passing 0, 0 disables the transition animation, so the change of screen looks
                // seamless.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //--------------boton adelante-------------------------------
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar la cuenta atrás
                isPaused = true;
                // Same guard as the back button: with isCanceled set, the countdown cannot also
                // open Pause_5.
                isCanceled = true;

                // Agregar el mensaje de voz para indicar el ejercicio siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //------------------ Boton cerrar-----------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show Dialog To get close confirmation
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //------------------ Boton compartir-----------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausar la cuenta atrás
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });

        //----------------------------------Funcion cuenta atras---------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so that the bar shrinks in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created after the button listeners are attached, but those listeners only run on later
        // clicks, when the manager already exists.
        ttsManager.init(this);


        // Iniciar el contador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Detener el contador si la actividad está pausada o cancelada
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // At duration 25, 24000 ms gives 24000/250 = 96, while the text shows 24000/1000 =
                // 24 seconds.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Guardar el tiempo restante
            }

            public void onFinish() {
                // Without this check, a timer that reaches zero just after a pause would still
                // move on to the next exercise.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    /**
     * Restarts the GIF whenever the screen becomes visible again, for example on return from the
     * detail screen; it does not touch the countdown or isPaused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Funcion para iniciar gif activity
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is hidden; the countdown is not paused here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //Funcion para parar gif activity
        gifImageView.stopAnimation();
    }

    /**
     * Back is replaced by the exit confirmation, and the countdown is paused until the continue
     * button is pressed.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called only from a timer's onFinish after the pause and cancel checks pass. It clears the
     * bar, gives the optional whistle and voice cues, then replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Sonar el pitido si está activado
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" preference switches the whistle and defaults to on.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Agregar el mensaje de voz para indicar el ejercicio siguiente
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        // Iniciar la nueva actividad
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers only create it
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A dialog dismissed by tapping outside it, like Cerrar and Continuar, leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown from moving to a pause screen while the app navigates
                    // away.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this task's activities before the workout overview is
                    // started, so back does not return into the sequence.
                    finishAffinity();
                    startActivity(new Intent(MainActivity4.this.getApplicationContext(), Clase5Nivel1Entreno8.class));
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

    //-----------------------------------------------Bottom Anuncio Setting--------------------------------------
    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device; the listener callbacks
        // below are left empty.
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
    //-----------------------------------------------Bottom Anuncio Funciones--------------------------------------
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the ad view; the null check covers a call that comes
        // before onCreate has found the banner.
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
        // Cancels whichever timer is current, so no tick or finish runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
