/*
 * Runs a 40-second rest countdown before exercise 13, showing that exercise's title, looping GIF
 * and a detail link, then starts MainActivity13 when the countdown ends. The timer and every
 * button share three fields. isPaused and isCanceled make the running timer cancel itself on its
 * next tick, and timeRemaining keeps the last ticked value so the continue button can build a
 * fresh timer from there. The info buttons, share, pause, close and back all set isPaused, and
 * only continue clears it. The left and right arrows leave for MainActivity12 or MainActivity13 at
 * once, while the exit dialog returns to Clase6Nivel3Entreno1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {


    private ProgressBar progressBar;
    /**
     * Rest length in seconds, parsed from a fixed string in onCreate; the progress math divides by
     * duration*10, so it must stay non-zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the rest; the timer's onTick sees it and cancels itself,
     * and onFinish then returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left through the arrows or the exit dialog; continue
     * resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick, 0 until the first tick runs; the continue button
     * starts its new timer with this value.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to the ad request builder as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opens the class info dialog and pauses the countdown and GIF; closing that dialog does
        // not resume, continue must be pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno1 infoClases6Nivel3Entreno1 = new DialogInfoClases6Nivel3Entreno1(Pause_13.this);
            }
        });

        // ejercicio0Name is spoken by the left arrow; ejercicioName is the title, the end-of-rest
        // announcement and the right-arrow announcement.
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // The video id and GIF asset name go unchanged to DetailActivityClases as extras; the GIF
        // name is also the asset opened below.
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioGif = "z49.gif";

        TextView text01 = (TextView) findViewById (R.id.titulo);
        text01.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GifImageView; if opening or reading fails,
            // the IOException is dropped and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Tints only the ejer13 view red; Pause_14 tints ejer14 instead, so each pause screen
        // marks its own slot in the shared layout.
        ImageView numEjercicios = (ImageView) findViewById (R.id.ejer13);
        numEjercicios.setImageResource (R.drawable.ic_ejercicios);
        numEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imagenGif = (ImageView) findViewById (R.id.image);
        imagenGif.setImageResource (R.drawable.clases_06);


        // Final locals so the anonymous listener below can capture the values read at creation.
        final String titu;
        final String des;
        final String gif;
        final String video;

        titu = ejercicioName;
        des = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout btnInfo = (LinearLayout) findViewById (R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses before opening the detail screen with the four extras; coming back leaves
                // isPaused true, so the countdown stays stopped until continue.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the bottom banner once; onResume, onPause and onDestroy forward the lifecycle to
        // the same view.
        setUpBottomBanner();
  
        // PAUSA
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Obtiene las preferencias de audio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de pausa en segundos
        String durationString = "40";
        // 40 seconds gives millisInFuture = 40000 below.
        duration = Integer.parseInt(durationString);

        //Define la barra de progreso y la rota 180 grados
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar, counting down from 100, empties from the opposite side.
        progressBar.setRotation(180);

        //Establece el texto del contador en textView
        textView = (TextView) findViewById(R.id.timer);

        //Inicializa el TextToSpeech para anunciar el siguiente ejercicio
        ttsManager = new TTSManager();
        // Set up once here and reused by every announcement: pause, continue, both arrows and the
        // end of the rest.
        ttsManager.init(this);

        //Duración total en milisegundos
        long millisInFuture = duration*1000;

        //Intervalo de tiempo entre cada tick
        long countDownInterval = 100;

        //Definición de la cuenta atrás
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

            // Runs every 100 ms while active. Example with duration 40: at 25300 ms left the text
            // shows 25 (25300/1000) and progress is 25300/400 = 63, the percentage of the 40000 ms
            // total.
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){
                    //Muestra el tiempo restante en segundos en textView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Muestra el tiempo restante en porcentaje en la barra de progreso
                    int progress = (int) (((millisUntilFinished)/(duration*10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A pause or leave does not stop the timer at once; the next tick sees the
                    // flag and cancels it, leaving timeRemaining at the previous tick's value.
                    cancel();
                }

            }

            public void onFinish() {
                // MainActivity13 is started here only after an uninterrupted countdown; a late
                // finish after a pause or leave does nothing.
                if (isPaused || isCanceled) return;

                    // Whistle and voice are each on unless the pito or voz preference was turned
                    // off.
                    if(sharedPref.getBoolean("pito", true)){
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if(sharedPref.getBoolean("voz", true)){
                        String announcement = ejercicioName;
                        // Speaks the upcoming exercise name as the rest ends.
                        ttsManager.initQueue(announcement);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this pause screen and the activities below it in the
                    // task, so back from MainActivity13 does not return into the finished routine.
                    finishAffinity();
            }

        }.start();



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // The close icon shows the exit dialog and pauses; the dialog's buttons decide whether the
        // screen is left.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                    DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_13.this);

                    gifImageView.stopAnimation();
                    isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown and opens a system chooser for a fixed plain-text
                // message.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)){
                    String announcement = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(announcement);
                }

                //Muestra nuevamente el gif animado
                gifImageView.startAnimation();

                //Devuelve las variables a su estado inicial
                isPaused = false;
                isCanceled = false;

                //Obtiene el tiempo restante al parar el contador
                long millisInFuture = timeRemaining;

                //Intervalo de 100 milisegundos
                long countDownInterval = 100;

                // If the pause came before the first tick, timeRemaining is still 0 and the new
                // timer starts with 0 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing without a pause, and the earlier timer is cancelled above,
                // so only this one drives the display and starts MainActivity13 when done.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

                    // Same display logic as the first timer. The divisor still uses the full
                    // duration, so the bar resumes at the percentage where it stopped; for
                    // example, 18000 ms left gives 45.
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            //Muestra el tiempo restante en segundos en textView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Muestra el tiempo restante en porcentaje en la barra de progreso
                            int progress = (int) (((millisUntilFinished)/(duration*10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    // Same end sequence as the first timer: whistle, voice, empty bar, then
                    // MainActivity13 without animation, with finishAffinity closing the task's
                    // activities.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String announcement = ejercicioName;
                            ttsManager.initQueue(announcement);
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

        // Stops the GIF and sets the flag, and the timer stops on its next tick; speaks sn_pause
        // when voice is on.
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String announcement = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(announcement);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
         left.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {

                 //Cancela el CountDownTimer
                 isPaused = true;
                 isCanceled = true;

                 if(sharedPref.getBoolean("voz", true)){
                     // Announces the previous exercise, read from z55, before going back.
                     String announcement = ejercicio0Name;
                     ttsManager.initQueue(announcement);
                 }

                 // Returns to MainActivity12 without a transition and finishes only this screen,
                 // not the rest of the task.
                 Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                 startActivity(intent);
                 overridePendingTransition(0, 0);
                 finish();
             }
         });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //Cancela el CountDownTimer
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String announcement = ejercicioName;
                    ttsManager.initQueue(announcement);
                }

                // Skips the rest: starts MainActivity13 at once and finishes only this screen; no
                // whistle plays on this path.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even while the countdown stays
        // paused; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; like the close icon, it opens the exit dialog and pauses.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit confirmation right away; callers keep no reference
     * to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);

             // The close icon and continuar only dismiss; isPaused stays true, so the countdown
             // waits for the screen's continue button.
             cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

             // Leaving the routine: isCanceled makes the next tick cancel the timer and onFinish
             // do nothing, then this screen finishes and Clase6Nivel3Entreno1 is started.
             buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cancela el CountDownTimer
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                }
            });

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
     * Requests a banner with DEVICE_ID registered as a test device; both listener callbacks are
     * empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner, which the ads library pauses in onPause.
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
        // Cancels whichever timer is current, so no tick or finish runs after the activity is
        // gone, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
