/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, then counts down 35 seconds with a text readout and a progress
 * bar. When the count ends it whistles, announces the next exercise by text-to-speech and moves to
 * Pause_9. The Pause, Continue, info, share and close actions share the isPaused and isCanceled
 * flags: a running timer checks them on every tick and cancels itself, and Continue builds a new
 * timer from timeRemaining. The left and right buttons jump to Pause_8 or Pause_9 and finish this
 * activity, while a bottom banner ad follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.DialogInfoClases6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Found in onCreate and null-checked in the lifecycle methods before it is resumed, paused or
     * destroyed.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // declare an int named duration for time-limit use in countdown
    private int duration;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, detail, pause, share, close, back and arrow actions, and cleared only by
     * Continue; a running timer that sees it true cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by an arrow button or the exit dialog, so the running
     * timer neither ticks further nor lets onFinish open Pause_9 again; Continue clears it.
     */
    private boolean isCanceled = false;

    // Time left on the countdown, used to resume it
    private long timeRemaining = 0;

    /**
     * Filled in onCreate; the name and the next exercise's name are spoken in the announcements,
     * and the other values go to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stopping the GIF and raising isPaused halts the countdown at its next tick, and
                // only Continue resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno22(MainActivity8.this);
            }
        });

        //---------------------Inicio de declaraciones ejercicios---------------//
        //----Secciones de ejercicio-----
        ejercicioName = getResources().getString(R.string.z62);
        ejercicioDesc = getResources().getString(R.string.Desc_z62);
        ejercicioGif = "z62.gif";
        ejercicioVideo = "8bOE-awwvdc";
        //
        ejercicioNext = getResources().getString(R.string.z70);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into a byte array and handed to the view; if the asset
        // cannot be opened, the IOException is swallowed and no animation is started.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous listener below can capture them as extras for the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        //------Definicion usada para memoria, imagenes de los ejercicios-----//
        ejer.setImageResource(R.drawable.ic_tool_8);
        //--------------------FIN declaraciones de ejercicios------------//

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF name and video value
                // under these four keys, while the countdown here stays paused until Continue.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                // pasar los parametros a la clase.
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; the total time and every progress value below are derived
        // from it.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only after something has paused the countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Creamos un temporizador nuevo con el tiempo restante
                isPaused = false;
                isCanceled = false;
                // The old timer is canceled before the reference is replaced, so it cannot keep
                // ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the seconds, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and the last ticks approach 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops itself here, because the buttons
                            // that pause it only set the flags.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //-----  Activa el sonido -----
                boolean silentMode = sharedPref.getBoolean("voz", true);
                if (silentMode) {
                    String text_to_play = getResources().getString(R.string.sn_weiter);
                    // call method to handle text to speech engine.
                    ttsManager.initQueue(text_to_play);
                }
            }
        });

        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only stops the animation, speaks and raises isPaused; the timer keeps
                // running until its next tick sees the flag and cancels it.
                gifImageView.stopAnimation();
                //-----  Activa el sonido -----
                boolean silentMode = sharedPref.getBoolean("voz", true);
                if (silentMode) {
                    String text_to_play = getResources().getString(R.string.sn_pause);
                    // call method to handle text to speech engine.
                    ttsManager.initQueue(text_to_play);
                }
                // Pausamos la cuenta regresiva actual
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are raised first so the running timer neither ticks further nor fires
                // onFinish after the hand-off. The spoken text is the pause phrase followed by the
                // current exercise name, then Pause_8 starts with no transition animation and this
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                //-----  Activa el sonido -----
                boolean silentMode = sharedPref.getBoolean("voz", true);
                if (silentMode) {
                    String text_to_play = getResources().getString(R.string.pausa);
                    text_to_play += ejercicioName;
                    // call method to handle text to speech engine.
                    ttsManager.initQueue(text_to_play);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the left button, but it announces the next exercise and opens
                // Pause_9, the same destination that onCountdownFinish uses.
                isPaused = true;
                isCanceled = true;
                //-----  Activa el sonido -----
                boolean silentMode = sharedPref.getBoolean("voz", true);
                if (silentMode) {
                    String text_to_play = getResources().getString(R.string.pausa);
                    text_to_play += ejercicioNext;
                    // call method to handle text to speech engine.
                    ttsManager.initQueue(text_to_play);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The X and continuar buttons of this dialog only dismiss it, so the countdown
                // stays paused until Continue is pressed.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the timer is paused first so it
                // does not run out while the chooser is open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //------------------------------------Auto Count Down----------------------//
        // declare progress bar of horizontal style
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // rotate the progress bar
        progressBar.setRotation(180);
        // text view to show the countdown Timer
        textView = (TextView) findViewById(R.id.timer);
        // Set up the TTS Manager
        ttsManager = new TTSManager();
        // Created after the click listeners are set, which works because those listeners only run
        // once onCreate has returned, so ttsManager, progressBar and textView are set by then.
        ttsManager.init(this);
        // Create a new CountDownTimer for the specified duration
        long totalTime = duration * 1000;
        // The first timer uses the same tick and finish logic as the one Continue builds.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skipping onCountdownFinish when paused or canceled keeps a timer that ends after
                // Pause, an arrow or the exit dialog from opening Pause_9.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example on return from
        // the detail screen, even though the countdown stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is stopped while the activity is not visible.
        gifImageView.stopAnimation();
    }

    //--------------------------------Fin botones---//

    //-----------------Cuadro de dialogo Entreno-------------//
    //------- Cuadro ------
    private class DialogCerrarRutina {

        /**
         * Builds and shows a dialog with no title and a transparent background as soon as it is
         * constructed; callers only create an instance and keep no reference.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Marks the run canceled so the paused timer cannot finish into Pause_9.
                    // finishAffinity then closes this activity and the activities below it in the
                    // task that share its affinity, before Clase6Nivel2Entreno22 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //--------------------Fin Cuadro de dialogo Entreno------//

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity directly; it
        // opens the same exit dialog as the close button and pauses the countdown.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---------- metodo para mandar el intent y terminar la actividad
    private void onCountdownFinish() {
        // Zeroes the bar, because the last tick can leave a small value showing.
        progressBar.setProgress(0);
        // call for the RING TONE EFFECT;
        boolean silentMode = sharedPref.getBoolean("pito", true);
        if (silentMode) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean silentMode2 = sharedPref.getBoolean("voz", true);
        if (silentMode2) {
            String text_to_play = getResources().getString(R.string.pausa);
            text_to_play += ejercicioNext;
            // call method to handle text to speech engine.
            ttsManager.initQueue(text_to_play);
        }
        // Same hand-off as the right button: Pause_9 opens with no transition animation and this
        // activity finishes.
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //-------------------ANUNCIO---------------------------//
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID as a test device, and the listener's callbacks are
        // left empty.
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
        // Canceling here stops a running timer from ticking or calling onCountdownFinish after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //----------------------FIN ANUNCIO------------------------//
}
