/*
 * Runs a 55-second timed screen shown between two workout screens: it displays the exercise title
 * and an animated GIF, counts down with a text readout and a progress bar, and moves on to the
 * next workout screen when time runs out. The countdown, the pause and resume buttons, and the
 * navigation buttons share the isPaused, isCanceled and timeRemaining fields. A running timer
 * cancels itself on the first tick after either flag is set, and its onFinish returns early in
 * that case. Resuming discards the old timer and starts a fresh one from timeRemaining. Whistle
 * and voice cues depend on the "pito" and "voz" preferences, and both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the banner ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID= "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null; // Voice

    private TextView textView; // texto del temporizador
    private SharedPreferences sharedPref; // datos de configuracion
    private ProgressBar progressBar; // ProgressBar
    /**
     * Counted in seconds and set to 55 in onCreate; it sets both the timer length (times 1000) and
     * the progress divisor (times 10).
     */
    private int duration; // Duracion del temporizador


    /**
     * Set by the info, details, share, close, back, pause and arrow actions, and cleared only by
     * the continue button.
     */
    private boolean isPaused = false; // Variable global para pausar el temporizador
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and the dialog's exit button, so a timer that would finish
     * afterwards does not open another screen; the continue button clears it.
     */
    private boolean isCanceled = false; // Variable global para cancelar el temporizador
    /**
     * Updated only on ticks where the timer is running, so after a pause it holds the last value
     * shown, which the continue button uses to restart.
     */
    private long timeRemaining = 0; // Variable global para almacenar el tiempo restante en el temporizador


    // varibles para extras
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    // vibles admob google
    private AdView mBottomBanner;


// Variable gif
private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Portrait is forced so the activity is not recreated on rotation, which would restart the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and sets the pause flag, so the countdown
                // halts on its next tick until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(Pause_13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_10);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        // seteando titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // cargar GIF
        try {
            // The view is looked up before the asset is opened, so gifImageView is non-null even
            // if reading the asset fails; the later stop and start calls depend on that.
            gifImageView = findViewById(R.id.gifImageView);
            InputStream inputStream = getAssets().open(ejercicioGif);
            // IOUtils reads the whole asset into memory, because the GIF view takes raw bytes
            // rather than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

//  lista de ejercicios y pintando de rojo la lista
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels solid red and leaves transparent areas untouched.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // ubicacion inicial del usuario en el mapa
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

//   vinculando a detalles del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The details screen receives the title, description, GIF asset name and video id
                // under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // admob google
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


/////////////////////////////////////////////////// esto es para el temporizador

        //TextView
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // obteniendo preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a fixed string, so every run lasts 55 seconds.
        duration = Integer.parseInt("55");

        //  ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction.
        progressBar.setRotation(180);

        // el texto de temporizar
        textView = findViewById(R.id.timer);

        // iniciando Texto a voz
        ttsManager = new TTSManager();
        // The TTS engine starts here, before the timer, so spoken cues queued later by the buttons
        // or by onFinish have an initialized manager.
        ttsManager.init(this);

//      Temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long l) {
                // Pausing never cancels the timer directly; the next tick sees the flag and
                // cancels it, so the display can lag by up to one 100 ms interval.
                if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o cancelado
                    // Temporizador en funcionamiento
                    String convertido = String.valueOf(l / 1000);
                    textView.setText(convertido);

                    // ProgressBar
                    int finished = (int) (l / (long) (duration * 10));
                    progressBar.setProgress(finished);

                    timeRemaining = l; // Almacenar el tiempo restante
                } else {
                    // Temporizador en pausa o cancelado
                    cancel(); // Pausar o cancelar el temporizador
                }
            }

            public void onFinish() {
// The guard keeps a timer that reaches its end after a pause or cancel from playing cues or
// navigating.
if (isPaused || isCanceled) return;
///// completando el temporizador
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String ejercicioName = Pause_13.this.ejercicioName; // Obtener el valor de ejercicioName
                ttsManager.initQueue(ejercicioName); // Reproducir como Texto-a-Voz
            }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the next workout screen does not return here.
                finishAffinity();

            }
        }.start();


//    Cerrar rutina
        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon and the system Back key both open the same confirmation dialog
                // and pause the countdown; choosing to stay leaves it paused until continue is
                // pressed.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//    compartir
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only plain text with the app's store link is shared, through a chooser.
                String imageText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, imageText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


//    Continuar y Reanudar el temporizador
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the timer is running, so repeated taps cannot start parallel
                // timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) { // Texto a Voz
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false; // Indicar que el temporizador se ha reanudado
                // Clearing isCanceled matters here: without it the new timer would cancel itself
                // on its first tick.
                isCanceled = false; // Indicar que el temporizador no se ha cancelado



                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced; it may already be stopped,
                    // but cancelling again means only one timer drives the views.
                    countDownTimer.cancel();
                }
                // Iniciar el temporizador desde donde se pausó
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Temporizador en funcionamiento
                            String convertido = String.valueOf(l / 1000);
                            textView.setText(convertido);

                            // ProgressBar
                            int finished = (int) (l / (long) (duration * 10));
                            progressBar.setProgress(finished);

                            timeRemaining = l; // Almacenar el tiempo restante en la variable global
                        } else {
                            // Temporizador cancelado o pausado
                            cancel(); // Cancelar o pausar el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Repeats the first timer's finish behaviour, so a change to one onFinish
                        // has to be made in both.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) { // Texto a Voz
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


//    Pausar temporizador
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and speaks; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true; // Indicar que el temporizador está en pausa
                if (sharedPref.getBoolean("voz", true)) { // Texto a Voz
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // botones siguiente y anterior
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Indicar que el temporizador está en pausa
                // Both flags are set so the current timer stops, and any onFinish it still reaches
                // returns early and does not open a second screen.
                isCanceled = true; // Indicar que el temporizador está cancelado
                if (sharedPref.getBoolean("voz", true)) { // Texto a Voz
                    // The previous exercise's name is announced because this button goes back to
                    // the MainActivity12 screen.
                    String ejercicio0Name = Pause_13.this.ejercicio0Name; // Obtener el valor de ejercicio0Name
                    ttsManager.initQueue(ejercicio0Name); // Reproducir como Texto-a-Voz
                }
                Intent go = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this calls plain finish(), so only this activity is removed
                // from the back stack.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Indicar que el temporizador está en pausa
                // The forward arrow skips the rest of the countdown and goes straight to
                // MainActivity13, as onFinish does, but without the whistle.
                isCanceled = true; // Indicar que el temporizador está cancelado
                if (sharedPref.getBoolean("voz", true)) { // Texto a Voz
                    String ejercicioName = Pause_13.this.ejercicioName; // Obtener el valor de ejercicioName
                    ttsManager.initQueue(ejercicioName); // Reproducir como Texto-a-Voz
                }
                Intent go = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it starts in onStart and stops in onStop. onStart
        // also runs after a return from the details or share screens, so the GIF restarts even
        // though the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the confirmation dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The dialog is built and shown in the constructor, so callers create an instance without
     * keeping a reference. Being an inner class lets it set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing Back dismisses it like the close and continue
            // buttons, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled before finishing so the paused timer cannot navigate forward
                    // later. The workout's main screen Clase6Nivel3Entreno5 is then opened in
                    // place of this one.
                    isCanceled=true; // Indicar que el temporizador está cancelado
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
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

//    anuncio
    private void setUpBottomBanner() {
        // The ad request registers the device id constant as a test device before the banner
        // loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so ad load and close events have no effect on the
            // screen.
            public void onAdLoaded() {}
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it does not keep working while the
        // screen is in the background.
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
        // Cancelling the timer here keeps callbacks from touching views or starting activities
        // after the activity is destroyed, for example after a Back-key exit.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
