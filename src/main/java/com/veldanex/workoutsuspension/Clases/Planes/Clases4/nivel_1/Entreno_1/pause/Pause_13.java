/*
 * Runs a 45-second rest countdown before the next exercise of a workout sequence. The screen shows
 * that exercise's name, GIF and detail link while a timer drains a progress bar. onCreate builds a
 * CountDownTimer whose ticks update the text and bar and record timeRemaining; when it finishes it
 * plays a whistle and speaks the exercise name, depending on the "pito" and "voz" preferences,
 * then opens MainActivity13. The shared flags isPaused and isCanceled link the buttons to the
 * timer: pausing actions set isPaused, which makes the next tick cancel the timer and blocks
 * onFinish. The continue button then builds a fresh timer from timeRemaining, while the arrow
 * buttons and the close dialog set isCanceled to leave without the timer navigating.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    /**
     * Name of the exercise before this pause, spoken when the left arrow goes back to
     * MainActivity12.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise, used as the title and as the spoken cue when moving on to
     * MainActivity13.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every action that leaves or interrupts the countdown; a running timer that sees it
     * true cancels itself on its next tick, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (arrows or the close dialog's exit), so a timer
     * callback that still arrives neither updates the views nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, starting at 0; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel1Entreno1 dialogo = new DialogInfoClases4Nivel1Entreno1(Pause_13.this);

            }
        });



        // Variables para la información

        ejercicio0Name = getResources().getString(R.string.z55);
        // The name, description, GIF asset file and video id are passed together to the detail
        // screen below.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //  Mostrando el GIF

        gifImageView = findViewById(R.id.gifImageView);

        try {

            // The GIF is read whole into a byte array from the app assets; if opening or reading
            // fails the exception is swallowed and the screen still sets up, just without the
            // animation.
            InputStream gif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        // Imagen del Grupo Muscular

        ImageView ejercicio0 = findViewById(R.id.ejer13);
        ejercicio0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejercicio0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        /** Muestra la información detallada

         * Por Intent se pasan estos parámetros a la clase DetailActivityClases:
         * titulo, desc, gif, video

        */

        final String titulo_ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The final local copies are what the anonymous listener captures; tapping the panel
        // pauses the countdown first, so returning from the detail screen needs the continue
        // button to restart it.
        LinearLayout details = findViewById(R.id.info);
        details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused together keep the animation and the timer
                // in the same paused state.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent infoEjercicio = new Intent(Pause_13.this, DetailActivityClases.class);
                infoEjercicio.putExtra("titulo", titulo_);
                infoEjercicio.putExtra("desc", desc);
                infoEjercicio.putExtra("gif", gif);
                infoEjercicio.putExtra("video", video);
                startActivity(infoEjercicio);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


   /*

       El programa empieza con el CountDown
        para que se pueda prepararse antes del próximo ejercicio
   */

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Both feature switches read later ("pito" for the whistle, "voz" for speech) default to
        // true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

   int maxValueDuration = 45;
   // Round-tripping through a String leaves the value unchanged, so duration is 45 seconds and the
   // timer below runs 45000 ms with a 100 ms tick.
   int initValueDuration = Integer.parseInt(String.valueOf(maxValueDuration));
   duration = initValueDuration;

   progressBar = (ProgressBar) findViewById(R.id.progressBar);
   // Rotating by 180 degrees makes the bar shrink from the opposite side as the progress value
   // falls.
   progressBar.setRotation(180);

   textView = (TextView) findViewById(R.id.timer);

   ttsManager = new TTSManager();
   ttsManager.init(Pause_13.this);


    // The tick handler does the work only while neither flag is set; otherwise it cancels its own
    // timer, which is how pausing actually stops the countdown.
    countDownTimer = new CountDownTimer(duration * 1000, 100) {

       public void onTick(long millisUntilFinished) {

           if (!isPaused && !isCanceled) {

               textView.setText(String.valueOf(millisUntilFinished / 1000));

                   // Dividing by duration*10 maps the remaining time onto 0–100: with duration 45,
                   // 45000 ms gives 100, 22500 ms gives 50 and 450 ms gives 1.
                   int progressValue = (int) (millisUntilFinished / (duration*10));
                   progressBar.setProgress(progressValue);

               timeRemaining = millisUntilFinished;

           } else {

               cancel();

           }

       }

       public void onFinish() {
           // Guard so a timer paused or cancelled just before finishing does not whistle, speak or
           // open the next exercise.
           if (isPaused || isCanceled) return;

           if (sharedPref.getBoolean("pito", true)) {

               SoundPool.playWhistle(getApplicationContext());

           }

           if (sharedPref.getBoolean("voz", true)) {

               String mensaje = ejercicioName;
               ttsManager.initQueue(mensaje);

           }

           progressBar.setProgress(0);
           Intent intent = new Intent(Pause_13.this, MainActivity13.class);
           startActivity(intent);
           overridePendingTransition(0, 0);
           // finishAffinity closes this activity together with the others below it in the same
           // task, so going back from the next exercise does not return to this pause screen.
           finishAffinity();

       }

   }.start();



        // Cerrar la rutina

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open and stays paused if the dialog is dismissed without leaving.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


    // Compartir la aplicación

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown so it does not run out and move on while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Has no effect while the countdown is running, so repeated taps cannot start
                // parallel timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    // The spoken resume cue is queued before the new timer starts.
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the value the cancelled timer last stored. The earlier timer is
                // cancelled before the new one starts.
                long timeRemaining = Pause_13.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the original callbacks but starts from the stored
                // remainder; progress still divides by the full duration, so resuming with 20000
                // ms left shows 20000 / 450 = 44 rather than restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                                int progressValue = (int) (millisUntilFinished / (duration*10));
                                progressBar.setProgress(progressValue);

                            Pause_13.this.timeRemaining = millisUntilFinished;

                        } else {

                            cancel();

                        }

                    }

                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit after resuming stops this
                        // timer from navigating.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {

                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);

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


    // Pause

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag and stops the GIF; the running timer cancels itself
                // on its next tick, at most 100 ms later, and timeRemaining keeps the value from
                // the tick before.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);

                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer and keeps its onFinish from opening
                // MainActivity13 while this screen is leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);

                }

                Intent backToPrevious = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(backToPrevious);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, only this activity is finished.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward works like the left arrow but announces and opens the upcoming
                // exercise immediately instead of waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);

                }

                Intent backToPrevious = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(backToPrevious);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }




    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //    Cerrar el programa

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the same confirm-to-exit dialog as the close
        // button and pauses the countdown.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows a title-less, cancelable exit confirmation; only the exit button leaves the
     * screen, while the other two just dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so a timer callback that still arrives
                    // cannot open the next exercise after the user chose to quit the workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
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


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device through the builder; both listener
        // callbacks are empty, so loading and closing the ad have no effect on the countdown.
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

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null){
            // The banner's own pause and resume follow the activity lifecycle, separately from the
            // workout countdown flags.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled on destruction so it does not keep running after the activity
        // is gone; the banner is destroyed afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
