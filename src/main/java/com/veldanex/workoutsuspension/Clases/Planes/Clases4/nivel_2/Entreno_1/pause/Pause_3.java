/*
 * Shows a 40-second rest screen before the next exercise of a workout. It loads the upcoming
 * exercise's title, description and animated GIF, then runs a countdown that updates a text timer
 * and a rotated progress bar every 100 ms. Pause, info, share, close and back set isPaused, so the
 * running timer cancels itself on its next tick while timeRemaining keeps the last value shown;
 * Continue builds a fresh timer from that value. A countdown that ends unpaused may whistle and
 * speak the exercise name, then opens MainActivity3, while the left and right buttons jump to
 * MainActivity2 or MainActivity3 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in fields shared by the many anonymous listeners and timers created in onCreate.
 */
public class Pause_3 extends AppCompatActivity {

    /* Mis variables */
    String ejercicioName;
    /**
     * Passed to the detail screen as the "desc" extra.
     */
    String ejercicioDesc;
    /**
     * Asset file name, read with getAssets().open both here and by the detail screen.
     */
    String ejercicioGif;
    /**
     * Sent as the "video" extra; only the detail screen uses it.
     */
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the progress formula in both timers also divides by it.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Spoken by text-to-speech when the user steps back to the previous exercise.
     */
    String ejercicio0Name;

    /* tts */
    private TTSManager ttsManager = null;

    /*Flag*/
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on every Continue, so onDestroy cancels whichever timer is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen; both timers then cancel on their next tick and skip
     * onFinish.
     */
    private boolean isCanceled = false;

    /* Tiempo */
    private long timeRemaining = 0;

    /*Admob*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    //onCreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bloque de orientación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*Ejercicio anterior*/
        ejercicio0Name = getResources().getString(R.string.z15);

        // The info icon stops the GIF and pauses the countdown before showing the plan's info
        // dialog.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(Pause_3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView eje = (TextView) findViewById(R.id.titulo);
        eje.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed: the GIF stays blank and the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Tints the exercises icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView i = findViewById(R.id.image);
        i.setImageResource(R.drawable.clases_04);


        //Info

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info row pauses the countdown and opens the detail screen with the keys
        // titulo, desc, gif and video.
        LinearLayout lin3 = (LinearLayout) findViewById(R.id.info);
        lin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        /* Bottom Banner */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //En Pausa
        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) settings are read with a default of true, so both
        // are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // TTS Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 gives 40000 ms, and ticks come every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {

                // A paused or canceled tick stops this timer instead of updating it, so
                // timeRemaining keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    //Update TextView
                    textView.setText(String.valueOf(l / 1000));

                    //Update progress
                    int progress = (int)( l / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // The flags are checked again here, so a pause or exit near the end keeps this
                // screen from starting the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //para que al cambiar de activity no se vea la transición
                // finishAffinity also finishes the activities below this one in the task, so going
                // back from MainActivity3 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //Cerrar

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Closing asks for confirmation in a dialog and pauses first; if the dialog is dismissed,
        // the countdown stays stopped until Continue is pressed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView im4 = (ImageView) findViewById(R.id.buttonShare);
        im4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView con = (ImageView) findViewById(R.id.continuar);
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless paused, which keeps a second timer from starting
                // while one is already running.
                if (!isPaused) return;
                /* tts continuar*/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Reanudo el contador
                long counter = timeRemaining;

                // The old timer may not have ticked since the pause, so it is canceled here to
                // keep only one timer alive.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same logic as the first timer; progress still divides by duration × 10, so 23450
                // / 400 resumes the bar at 58 on the same scale.
                countDownTimer = new CountDownTimer(counter, 100) {
                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            //Update TextView
                            textView.setText(String.valueOf(l / 1000));

                            //Update progress
                            int progress = (int)( l / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = l;
                        }else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //para que al cambiar de activity no se vea la transición
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView im7 = (ImageView) findViewById(R.id.pausa);
        // Only the flag is set here; the timer stops itself on its next tick, at most 100 ms
        // later.
        im7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Anterior
        ImageView im5 = (ImageView) findViewById(R.id.left);
        // Sets both flags so the current timer never reaches onFinish, then speaks the previous
        // exercise and opens MainActivity2. Plain finish() closes only this activity.
        im5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //para que al cambiar de activity no se vea la transición
                finish();
            }
        });



        //Siguiente
        ImageView im6 = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to the next exercise, announcing its
        // name as onFinish would.
        im6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent2 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent2);
                overridePendingTransition(0, 0); //para que al cambiar de activity no se vea la transición
                finish();
            }
        });
    }

        //OnStart
        @Override
        protected void onStart() {
            super.onStart();
            // Also runs when the user comes back from the detail screen or the share chooser: the
            // GIF plays again, but isPaused is still true, so the timer waits for Continue.
            gifImageView.startAnimation();
        }

        //OnStop
        @Override
        protected void onStop() {
            super.onStop();
            // Stops the GIF while the screen is hidden; the timer is governed only by the flags.
            gifImageView.stopAnimation();
        }

        //Back
        @Override
        public void onBackPressed() {
                // Back never leaves directly: it shows the exit confirmation and pauses the
                // countdown.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }


    // Cuadro de dialogo de exit
    private class DialogCerrarRutina {
        /**
         * Builds a title-less, cancelable dialog with a transparent window, so only the custom
         * layout's shape is visible.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so no timer callback can start
                    // MainActivity3 afterwards; the user then lands on the plan's overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    Intent intent5 = new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class);
                    startActivity(intent5);
                }
            });


            // This button only dismisses the dialog; the countdown resumes only through the
            // Continue icon.
            buttonCont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /*===============================================
     * Banner
     *============================================ */

        private void setUpBottomBanner() {
            // Registers DEVICE_ID as a test device in the ad request, then loads the bottom
            // banner.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
            // Both listener callbacks are empty, so loading and closing an ad change nothing on
            // this screen.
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
            // Keeps the banner in step with the activity lifecycle by resuming it along with the
            // screen.
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }
        }


        @Override
        public void onPause() {
            super.onPause();
            // Pauses the banner whenever the activity leaves the foreground.
            if (mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }



        @Override
        public void onDestroy() {
            super.onDestroy();
            // Canceling the current timer stops its callbacks, so a destroyed screen cannot
            // whistle, speak or open MainActivity3.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }

}
