/*
 * Runs a ten-second countdown for one exercise and then opens MainActivity4, while showing the
 * exercise title, an animated gif, ad banners and navigation buttons. onCreate wires the views and
 * starts a CountDownTimer. Each tick writes the seconds left, the progress and timeRemaining; its
 * finish plays the whistle and speaks the exercise name if the pito and voz preferences allow. The
 * buttons share two flags: isPaused makes a running timer cancel itself on its next tick, and the
 * continue button builds a new timer from timeRemaining. isCanceled, set when leaving, stops any
 * later tick or finish from acting.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //Ejercicio
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;
    //Progreso
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; it converts to milliseconds for the timer and scales the
     * progress formula.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button uses it as the new
     * timer's length.
     */
    private long timeRemaining;
    // Anuncios
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every button that halts the exercise; while true, the timers cancel at their next
     * tick and skip onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the back, forward or exit buttons, so a timer that is still alive
     * never opens MainActivity4 afterwards.
     */
    private boolean isCanceled = false;


    /**
     * Sets up the screen in portrait, fills the exercise data, registers every click handler and
     * starts the first countdown at once, so the clock runs as soon as the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        timeRemaining = 0;

        // Ruta info de los workout
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the gif and setting isPaused freezes the clock while the info dialog is
                // open; only the continue button restarts it.
                Pause_4.this.gifImageView.stopAnimation();
                isPaused =true;

                new DialogInfoClases6Nivel2Entreno13(Pause_4.this);
            }
        });

        // Nombre ejercicios por idioma

        final Resources resources = getResources();
        ejercicio0Name = resources.getString(R.string.z15);
        ejercicioName = resources.getString(R.string.z15);
        ejercicioDesc = resources.getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Nombre del ejercicio por idioma
        final TextView txtTitle = findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        // Cargar gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory with IOUtils and hands the bytes to the GifImageView.
        // If the asset can't be opened, the IOException is swallowed and no gif is set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        // Color a imagen ejercicio 4
        final ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        int mColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps only the icon's opaque pixels and paints them with colorRojo.
        ejer4.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);

        // Imagen del par de ejercicios
        final ImageView ejercicio = (ImageView) findViewById(R.id.image);
        ejercicio.setImageResource (R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Acceso a manual del ejercicio
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pause_4.this.gifImageView.stopAnimation();
                isPaused =true;
                // The four extras are read by DetailActivityClases under the keys titulo, desc,
                // gif and video.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });


        // Anuncios - Configurar banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);


        // Gestion tabata clock
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 10 seconds here; sharedPref is read only for the pito and voz
        // switches.
        duration = Integer.parseInt(("10"));  // get tabata clock

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Configurar voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tabata clock - Hilo
        long millisInFuture = duration * 1000; //tiempo
        long countDownInterval = 100; //decremento en tic
// inicio tabata  clock ex
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels the timer instead of updating, so the
                // views keep the last value shown before the pause.
                if (!isPaused && !isCanceled) {
                    // Cambiara el texto y progreso mientras tenga tiempo en el reloj
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100; at 7350 ms
                    // with duration 10 this is 7350/100 = 73, and the label shows 7350/1000 = 7.
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // A timer that was paused or left must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;
                // LLamar al toque del pito  segun configuración
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // LLamar a la voz con el nombre del ejercicio segun configuración
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_4.this.ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Se actualiza progreso a 0
                progressBar.setProgress(0);
                //Se lanza y se cierra la actividad
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity4 doesn't return to this countdown.
                finishAffinity();

            }
        }.start();

        // Boton cerrar
        final ImageView cerrarEjercicio = (ImageView) findViewById(R.id.buttonClose);
        cerrarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference isn't needed
                // afterwards; the clock stays paused whether the user exits or dismisses.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                Pause_4.this.gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        // Boton compartir
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_4.this.gifImageView.stopAnimation();
                isPaused =true;
                // Opens the system chooser with a plain-text message holding the app's store
                // address; the clock stays paused until continue is pressed.
                final Intent shareIntent = new Intent (android.content.Intent.ACTION_SEND);
                shareIntent.setType ("text/plain");
                final String body = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                Pause_4.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // boton continuar

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while the clock runs, so a second press can't start a parallel timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;
                // Resumes from the last saved tick, e.g. 7350 ms left becomes a new 7350 ms timer.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The previous timer is cancelled before the field is replaced, so only one timer
                // is referenced at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, still scaled by the full duration,
                            // so the bar continues from where it stopped instead of refilling.
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = Pause_4.this.ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        //the set is finished then progress bar will be equal to 0 to create a reset paramter
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // boton lanzar pausa
        final ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_4.this.gifImageView.stopAnimation();
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // boton atras

        final ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish returns early.
                isPaused =true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity call used when the
                // countdown ends.
                finish();
            }
        });

        // boton adelante
        final ImageView adelante = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity4 directly, speaking the exercise
        // name as the normal finish does.
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused =true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Anuncios- Configuracion Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Requesting a new ad whenever one is closed keeps an ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The gif runs only while the activity is visible; onStop halts it again.
     */
    @Override
    protected void onStart () {
        super.onStart ();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //Cuadro dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation dialog. The close and continue buttons only
         * dismiss it, leaving isPaused set. The exit button closes this task's activities, opens
         * Clase6Nivel2Entreno13, shows the interstitial and marks the clock cancelled.
         */
        private DialogCerrarRutina(final Context context) {
            //Inicio ventana
            final Dialog dialog = new Dialog(context);
            //Quitar titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Poder cerrar
            dialog.setCancelable(true);
            //Color para fondo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Inicio botones
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //Accion boton x
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Accion boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // isCanceled is set here as well, so a timer that is still alive can't open
                    // MainActivity4 after the user has left.
                    Pause_4.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            //Accion boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //Mostrar ventana
            dialog.show();
        }
    }

    /**
     * Back asks for confirmation through the exit dialog instead of leaving, and pauses the clock
     * and gif meanwhile.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        Pause_4.this.gifImageView.stopAnimation();
        isPaused = true;

    }

    //Anuncios
    // Request intersticial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Loads the bottom banner with the same test-device request; its listener callbacks are empty.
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first one or the one made by the continue
        // button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
