/*
 * Runs one 40-second exercise screen: it shows the exercise name and a looping GIF from assets,
 * counts down with a seconds label and a progress bar, and then hands off to a pause screen.
 * Pausing relies on the shared isPaused and isCanceled flags. Each tick checks them and cancels
 * its own timer, leaving the last remaining time in timeRemaining so that continue can build a
 * fresh timer from it. The arrows and the end of the countdown set the flags, may speak an
 * announcement, open a pause activity and finish this one. A close dialog can end the whole
 * routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds: the first timer runs duration * 1000 ms, and progress divides by
     * duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by every control that stops the exercise and cleared only by continue. A tick that sees
     * it true cancels the timer, and onFinish then does nothing.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer so continue can cancel it before replacing it and onDestroy can
     * cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or exit). Like isPaused, it stops ticks and blocks
     * onCountdownFinish, so a screen that is leaving never opens a second pause activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder to register a test device.
     */
    public static final String DEVICE_ID =  "YOUR_TEST_DEVICE_ID";

    /**
     * Filled in onCreate. ejercicioNext is the name spoken when moving on to the following pause.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The info button pauses first: the timer stops on its next tick, and only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno1 dialogInfoClases = new DialogInfoClases5Nivel2Entreno1(MainActivity5.this);
            }
        });


        // Name and description come from string resources. The next exercise's name is used only
        // in spoken announcements.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);


        ImageView imageView6 = findViewById(R.id.image);
        imageView6.setImageResource(R.drawable.clases_05);

        TextView textViewClaseEjercicio_titulo = (TextView) findViewById(R.id.titulo);
        textViewClaseEjercicio_titulo.setText(ejercicioName);

// Asigna el GifImageView del layout a tu variable gifImageView
        gifImageView = findViewById(R.id.gifImageView);

        AssetManager assetManager = getAssets();
        InputStream istr;
        try {
            istr = assetManager.open(ejercicioGif);

            // The whole asset is read into a byte array, because the GIF view takes its animation
            // as bytes.
            byte[] imageBytes = IOUtils.toByteArray(istr);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies that the anonymous click listener can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout1;
        linearLayout1 = findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the exercise, so the timer does not keep
                // running behind it. Resuming still needs the continue button on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds, so the first timer gets 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageView3 = findViewById(R.id.continuar);
        imageView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue acts only on a paused screen. A tap while the timer is running is
                // ignored, so a running timer is never replaced mid-count.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time with 100 ms ticks. For
                // example, paused at 23400 ms, it counts on from 23400 rather than from 40000.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Método llamado cada vez que el contador se actualiza
                    public void onTick(long millisUntilFinished) {
                        // A pause or leave during this run stops the timer at its next tick, and
                        // timeRemaining keeps the value from the tick before.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar el texto del contador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The label shows whole seconds, so 23999 / 1000 gives 23. Progress is
                            // millisUntilFinished / 400 for 40 s: 40000 ms gives 100, 20000 gives
                            // 50 and 399 gives 0.
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante en un campo privado
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Método llamado cuando el contador llega a 0
                    public void onFinish() {
                        // A timer that runs out after a pause or leave must not advance to the
                        // pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues are on unless the "voz" preference has been stored as false.
                if (MainActivity5.this.sharedPref.getBoolean("voz", true)) {
                    String anuncio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(anuncio);
                }
            }
        });

        ImageView imageView2 = findViewById(R.id.pausa);
        imageView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the GIF and raises the flag. The timer itself is not cancelled here but
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (MainActivity5.this.sharedPref.getBoolean("voz", true)) {
                    String anuncio2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(anuncio2);
                }
            }
        });

        // Código para el botón atrás
        // Obtener la referencia al botón de imagen
        ImageView imageViewPrev = (ImageView) findViewById(R.id.left);
        // Asignar un objeto OnClickListener al botón de imagen
        imageViewPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cambiar a la actividad deseada
                isPaused = true;
                // Both flags are set so the running timer stops and its onFinish cannot also open
                // Pause_6 while this screen is leaving.
                isCanceled = true;
                if (MainActivity5.this.sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause text followed by this exercise's own name, since going back
                    // repeats it.
                    String anuncio = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(anuncio);
                }
                // Going back opens Pause_5. The next arrow and the countdown end both open
                // Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // No transition animation. finish removes this screen, so back from the pause
                // screen does not return here.
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Código para el botón siguiente
        // Obtener la referencia al botón de imagen
        ImageView imageViewNext = (ImageView) findViewById(R.id.right);
        // Asignar un objeto OnClickListener al botón de imagen
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cambiar a la actividad deseada
                isPaused = true;
                isCanceled = true;
                if (MainActivity5.this.sharedPref.getBoolean("voz", true)) {
                    // Going forward announces the next exercise, using the same text as
                    // onCountdownFinish.
                    String anuncio = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(anuncio);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity5 mainActivity = MainActivity5.this;
                // Shows the close dialog and pauses. If the dialog is dismissed without exiting,
                // the exercise stays paused until continue is tapped.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(mainActivity);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the exercise and sends a fixed plain-text message through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees so the bar drains from the opposite end as the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created only here, after the listeners. They read ttsManager when clicked, which cannot
        // happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 is computed as an int and then widened to long.
        long totalTime = (duration * 1000);
        // Crea un nuevo objeto CountDownTimer
        countDownTimer = new CountDownTimer(totalTime, 100) {
            // Método llamado cada vez que el contador se actualiza
            public void onTick(long millisUntilFinished) {
                // Same checks as the continue timer: a raised flag cancels at the next tick, and
                // otherwise the label, bar and timeRemaining are updated.
                if (isPaused  || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el texto del contador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante en un campo privado
                    timeRemaining = millisUntilFinished;
                }
            }
            // Método llamado cuando el contador llega a 0
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. onStop halts it while the
        // screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen. It opens the close dialog and pauses, and super is not
        // called.
        MainActivity5 mainActivity = MainActivity5.this;
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(mainActivity);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer that ended with neither flag set. It empties the bar, whistles if
     * "pito" is enabled and announces the next exercise. It then opens Pause_6, the same target as
     * the next arrow.
     */
    private void onCountdownFinish() {
        // Código que se ejecuta cuando el contador llega a 0
        // Actualizar la barra de progreso a 0
        progressBar.setProgress(0);
        // Reproducir sonido
        if (MainActivity5.this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (MainActivity5.this.sharedPref.getBoolean("voz", true)) {
            String anuncio = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(anuncio);
        }
        // Pasar a la siguiente pausa
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        MainActivity5.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the close-routine dialog entirely in its constructor, so callers only
     * create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window, so only the custom layout is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it without touching the flags, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageViewButtonCerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarDialogo = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDialogo =  dialog.findViewById(R.id.buttonContinuar);


            imageViewButtonCerrarDialogo.setOnClickListener(new  View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonCerrarDialogo.setOnClickListener(new  View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Exit marks the timer canceled and dismisses the dialog before finishing
                    // activities, so it is not left attached to a finishing window. finishAffinity
                    // then closes this task's activities, and the routine's overview screen
                    // Clase5Nivel2Entreno1 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
                }
            });
            //cerrar el dialogo FIN

            //continuar entreno INICIO
            buttonContinuarDialogo.setOnClickListener(new  View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Dismisses only. isPaused stays true, so the user resumes with the continue
                    // button.
                    dialog.dismiss();

                }
            });
            //continuar entreno FIN
            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. Both listener callbacks are empty, so ad
        // events change nothing on this screen.
        AdRequest ADRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();

        mBottomBanner.loadAd(ADRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Do nothing
            }

            @Override
            public void onAdClosed() {
                //Do nothing
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard against lifecycle calls made before the banner is found in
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
        // Cancelling here stops a pending timer from updating views or opening a pause screen
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
