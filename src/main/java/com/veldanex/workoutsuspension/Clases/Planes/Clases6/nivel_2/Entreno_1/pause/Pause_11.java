/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name and
 * animated gif beside a draining progress bar and a seconds counter. The controls in onCreate act
 * mainly through the shared isPaused and isCanceled flags: the running CountDownTimer checks them
 * on every 100 ms tick and cancels itself once either is set. Resuming replaces the frozen timer
 * with a new one seeded from timeRemaining, the last value a tick recorded. A timer that finishes
 * while neither flag is set optionally whistles and speaks the exercise name, then opens
 * MainActivity11 and clears the task.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close controls and by back; it freezes the countdown and
     * is the only state in which the resume button does anything.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen (previous, next, or quitting from the dialog) so that a
     * late onFinish cannot also navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views; the resume button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when stepping back, and ejercicioName is spoken on finish or skip
     * as well as shown as the title.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Pantalla en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Cargar layout
        setContentView(R.layout.activity_clase_ejercicio);

        //Info Ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parar gif
                gifImageView.stopAnimation();
                // The flag takes effect on the timer's next tick, which cancels it, so the
                // countdown stays frozen until resume rebuilds it.
                isPaused = true;

                // Info ejercicio
                new DialogInfoClases6Nivel2Entreno1(Pause_11.this);
            }
        });

        // The name spoken by the previous button before it opens MainActivity10.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);

        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // Asset file name, read below for the animation and also handed to the detail screen.
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        // Titulo del ejercicio
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory as bytes; if the asset cannot be opened the
        // exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icon = (ImageView) findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_06);

        // Final copies captured here so the anonymous click listener below sends these exact
        // values to the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info  = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar gif
                gifImageView.stopAnimation();
                isPaused = true;

                // Info ejercicio
                Intent nextIntent = new Intent(Pause_11.this, DetailActivityClases.class);
                nextIntent.putExtra("titulo", title);
                nextIntent.putExtra("desc", desc);
                nextIntent.putExtra("gif", gif);
                nextIntent.putExtra("video", video);
                startActivity(nextIntent);
            }
        });


        // BOTTOM Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Texto Preparate
        TextView textoPreparate = (TextView) findViewById(R.id.textPausa);
        textoPreparate.setText(R.string.preparate);

        // Voz, Sonido, Music
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length in seconds; it drives both the timer length and the progress scale
        // below.
        duration = Integer.parseInt("40");//1.simulate timer
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar appears to drain from the opposite side as progress drops.
        progressBar.setRotation(180); //2.rotate progressbar
        textView = findViewById(R.id.timer); //3.reference timer text

        //TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_11.this);

        // 40 × 1000 = 40000 ms, computed in int and then widened to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; //5.every 0.1 seconds timer will trigger



        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Every flag change only takes effect on the next 100 ms tick, when the timer
                // cancels itself here.
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 39999 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration × 10 = 400, giving a 0–100 scale of the full rest: 40000
                    // ms gives 100 and 20000 ms gives 50.
                    int _progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(_progress); //6.decrease synchronous
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Stops this timer, so the timeRemaining saved by the last unpaused tick is
                    // where a resume picks up.
                    cancel();
                }


            }


            @Override
            public void onFinish() {
                // Guards against a pause or skip that lands after the final tick, which would
                // otherwise still whistle and move on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = ejercicioName;
                    ttsManager.initQueue(ttsGreet);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0,0);//0 for no animation
                // Closes this screen and the activities below it in the task, so back from the
                // next exercise cannot return to this rest.
                finishAffinity();
            }
        }.start();

        //Exit
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the quit dialog and freezes the countdown; the dialog's continue button
                // only dismisses it, so the user must still press resume.
                new DialogCerrarRutina(Pause_11.this);

                // Parar gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Parar gif
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard, pressing resume while the countdown runs would start a
                // second timer alongside the first.
                if (!isPaused) return;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsgreet = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsgreet);
                }

                // Reanudar gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old instance so only one timer updates the views and can fire
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar cuenta
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int _progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(_progress); //6.decrease synchronous
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }

                    }
                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's onFinish: a pause or skip after the last
                        // tick must not navigate.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsGreet = ejercicioName;
                            ttsManager.initQueue(ttsGreet);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(i);
                        overridePendingTransition(0,0);//0 for no animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parar gif
                gifImageView.stopAnimation();
                // Pausing stops the gif and the countdown but leaves the screen in place; only the
                // resume button restarts the timer.
                isPaused = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsgreet = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsgreet);
                }

            }

        });

        // Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops on its next tick and its onFinish
                // cannot also launch MainActivity11.
                isPaused = true;
                isCanceled = true;

                //Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = ejercicio0Name;
                    ttsManager.initQueue(ttsGreet);
                }

                Intent i = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0,0);   //0 for no animation
                // Uses finish, not finishAffinity, so only this rest screen closes when going back
                // an exercise.
                finish();

            }
        });

        // Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping the rest opens MainActivity11 at once, the same screen the countdown
                // would open when it finished.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = ejercicioName;
                    ttsManager.initQueue(ttsGreet);
                }

                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0,0);   //0 for no animation
                finish();

            }
        });

    }

    // Custom Dialogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds a borderless dialog with a transparent background; the close icon and continue
         * button only dismiss it and leave the countdown paused, while the exit button quits the
         * routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so a tick or onFinish still
                    // queued cannot open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this screen and returns to the plan screen.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                }
            });

            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation whenever the screen becomes visible, regardless of isPaused, so
        // after returning from the detail screen the gif plays while the countdown stays frozen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: super is not called, so back asks for confirmation
        // instead of leaving and pauses the countdown.
        new DialogCerrarRutina(Pause_11.this);

        // Parar gif
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so loading or closing an ad does not change the
        // countdown.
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
        // The banner's resume and pause follow the activity's own resume and pause.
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
        // Stops the countdown when the screen is destroyed so its callbacks no longer drive this
        // activity's views or navigation.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
