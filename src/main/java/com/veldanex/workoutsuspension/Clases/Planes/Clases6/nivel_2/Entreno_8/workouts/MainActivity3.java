/*
 * Runs one timed exercise of a workout session: it plays the exercise's GIF from the assets,
 * counts down 25 seconds on a text view and progress bar, and then replaces itself with the
 * Pause_4 screen, with a whistle and a spoken announcement when the preferences allow. Pausing
 * works through the shared isPaused and isCanceled flags, which make the running timer cancel
 * itself on its next tick while timeRemaining keeps the last time shown; the continue button then
 * builds a new timer from that value. The side arrows jump to Pause_3 or Pause_4, the close button
 * and the back key open an exit dialog, and banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set once in onCreate; the tick handlers also divide by it to
     * scale the progress bar.
     */
    private int duration;
    /**
     * Created near the end of onCreate; the click handlers that speak through it only run after
     * onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the tick handlers read it to stop the
     * running timer and onFinish reads it to avoid moving on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog; besides isPaused it also blocks
     * onFinish, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    /**
     * Filled in onCreate from resources and constants; ejercicioNext is the name spoken when
     * moving on to Pause_4.
     */
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //SharedPreferences nos permite guardar en el disposito las variables de configuración
    private SharedPreferences sharedPref;

    /**
     * Added to every ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Loaded at start and reloaded after each close; it is shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {

            // Stops the GIF and sets isPaused, so the countdown cancels on its next tick; nothing
            // here resumes it, only the continue button does.
            @Override
            public void onClick(View view) {
                // Pausa la animación del GIF
                gifImageView.stopAnimation();
                // Pausa el temporizador
                isPaused = true;
                // Mostrar el cuadro de diálogo
                new DialogInfoClases6Nivel2Entreno8(MainActivity3.this);
            }
        });

        // Name, description, GIF asset file, video id and following exercise name for this screen;
        // changing the exercise means changing these values together with the images and pause
        // targets below.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtén una referencia al GifImageView en tu layout
        gifImageView = findViewById(R.id.gifImageView);

        // Carga un GIF desde los assets
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view; if the asset
            // cannot be opened the exception is caught and no GIF is shown.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Captured by the listener below and sent as extras to the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa la animación del GIF
                gifImageView.stopAnimation();
                // Pausa el temporizador
                isPaused = true;
                // The detail screen gets the exercise under the keys titulo, desc, gif and video;
                // on return onStart restarts the GIF, but the countdown stays stopped until
                // continue is pressed.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer9 = findViewById(R.id.ejer9);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);

        // Hides the ejer9 to ejer15 images in this layout.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //Inicializamos la referencia a SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración fija del ejercicio en segundos
        duration = Integer.parseInt("25");

        // Obtener la referencia del AdView en el layout XML. Buscando la id correspondiente.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Configurar el banner
        setUpBottomBanner();


        // Continue and pause buttons; their listeners are attached further down, after the first
        // timer has been started.
        ImageView continuarButton = findViewById(R.id.continuar);
        ImageView pausarButton = findViewById(R.id.pausa);


        // Encontrar la Vista del layout
        ImageView left = findViewById(R.id.left);

        // Configurar un clic listener para el botón
        left.setOnClickListener(new View.OnClickListener() {
            // Sets both flags so the current timer cancels itself and cannot finish, announces the
            // pause with this exercise's name, then replaces this screen with Pause_3 without a
            // transition animation.
            @Override
            public void onClick(View view) {

                // Pausar el temporizador
                isPaused = true;
                isCanceled = true;

                // Voice is on unless the "voz" preference has been stored as false; a missing key
                // counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    // Leer el texto
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String speak = pausa + name;
                    ttsManager.initQueue(speak);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Encontrar la Vista del layout
        ImageView right = findViewById(R.id.right);

        // Configurar un clic listener para el botón
        right.setOnClickListener(new View.OnClickListener() {
            // Like the left arrow, but goes to Pause_4 and announces the next exercise, matching
            // onCountdownFinish without the whistle.
            @Override
            public void onClick(View view) {

                // Pausar el temporizador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Leer el texto
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String speak = pausa + next;
                    ttsManager.initQueue(speak);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            // Opens the exit dialog and pauses; dismissing the dialog alone does not restart the
            // countdown.
            @Override
            public void onClick(View view) {
                // Mostrar el cuadro de diálogo
                new DialogCerrarRutina(MainActivity3.this);
                // Pausa la animación del GIF
                gifImageView.stopAnimation();
                // Pausa el temporizador
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa la animación del GIF
                gifImageView.stopAnimation();
                // Pausa el temporizador
                isPaused = true;
                // Crear y lanzar el Intent de compartir
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // Plain-text share through the system chooser; the countdown stays paused
                // afterwards until continue is pressed.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees displays the bar mirrored, so it drains toward the opposite
        // side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        //Intentar sintetizar el texto
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        long millisInFuture = duration * 1000; // Multiplicamos duration por 1000 para convertir segundos a milisegundos

        // Ticks every 100 ms from 25000 ms. With 12400 ms left the text shows 12 by integer
        // division and progress is 12400 / 250 = 49, so the bar value falls from 100 to 0 over the
        // exercise.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags do not stop the timer directly; the next tick sees them and cancels,
                // leaving timeRemaining at the value of the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (long) (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a pause or exit that happened after the last tick from still opening
                // Pause_4.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so repeated taps cannot start parallel timers.
                if (!isPaused) return;
                // Reanudar la animación del GIF
                gifImageView.startAnimation();
                // Reanudar el temporizador
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is canceled here
                    // before it could continue.
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, starting from timeRemaining; duration is
                // unchanged, so 8000 ms left still maps to 8000 / 250 = 32 on the bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (long) (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Announces the resume when "voz" is not stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    // Leer el texto
                    String weiter = getResources().getString(R.string.sn_weiter);
                    String speak = weiter;
                    ttsManager.initQueue(speak);
                }
            }
        });

        // Stops the GIF and sets isPaused only; the timer cancels on its next tick and isCanceled
        // is left untouched.
        pausarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar la animación del GIF
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    // Leer el texto
                    String pause = getResources().getString(R.string.sn_pause);
                    String speak = pause;
                    ttsManager.initQueue(speak);
                }

                // Pausar el temporizador
                isPaused = true;
            }
        });



        // Inicializar el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Establecer un listener para el anuncio intersticial
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a fresh ad after each close so the exit dialog has one to show next time.
            @Override
            public void onAdClosed() {
                // Cargar un nuevo anuncio intersticial cuando se cierra el anterior
                requestNewInterstitial();
            }
        });

        // Solicitar un nuevo anuncio intersticial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it opens the exit dialog and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        // Crear y mostrar el cuadro de diálogo
        new DialogCerrarRutina(MainActivity3.this);
        // Pausa la animación del GIF
        gifImageView.stopAnimation();
        // Pausa el temporizador
        isPaused = true;
    }

    /**
     * Called only from onFinish when no flag is set: zeroes the bar, whistles unless "pito" is
     * stored as false, speaks the pause plus the next exercise when "voz" allows, and replaces
     * this activity with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // Leer el texto
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String speak = pausa + next;
            ttsManager.initQueue(speak);
        }

        // Iniciar la pausa siguiente
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Configure and load a banner ad
     */
    private void setUpBottomBanner() {
        // Crear un objeto AdRequest y agregar el identificador de dispositivo de prueba.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Cargar el anuncio.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; loading does not depend on them.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Código a ejecutar cuando el anuncio se ha cargado con éxito.
            }

            @Override
            public void onAdClosed() {
                // Código a ejecutar cuando se cierra el anuncio.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner along with the activity; the null check covers a banner that was
        // never found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first or the one built by continue, since the
        // flags alone only take effect on a tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Cuadro de diálogo para salir de la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only create the object
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            // The dialog has no title bar and can be dismissed with back or an outside tap.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Hacer que el fondo sea transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // get the Refferences of views
            ImageView btn_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Set Listeners And Code For btn
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Only dismisses; the countdown stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Clears the whole task with finishAffinity, opens Clase6Nivel2Entreno8 as the
                    // new screen, shows the interstitial, and sets isCanceled so a pending
                    // onFinish cannot open Pause_4.
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Dismisses only, like the close icon.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Solicitar un nuevo anuncio intersticial
    private void requestNewInterstitial() {
        // Crear un objeto AdRequest y agregar el identificador de dispositivo de prueba.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Builds the request the same way as the banner, with the test device added.
        mInterstitialAd.loadAd(adRequest);
    }

}
