/*
 * Runs one timed exercise screen in a class workout. It shows the exercise GIF and title, counts
 * down from 40 seconds, and then moves on to the Pause_7 screen, optionally playing a whistle and
 * speaking the next exercise. The countdown and every button share three fields: isPaused,
 * isCanceled and timeRemaining. Pausing only raises a flag that the running timer checks on its
 * next tick. Resuming starts a fresh timer from the saved remaining time. The left and right
 * buttons and the close dialog's exit button set isCanceled so that a timer still running neither
 * updates the screen nor navigates.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener set up in onCreate reads and writes the fields below, so one instance holds the
 * whole state of the running exercise.
 */
public class MainActivity6 extends AppCompatActivity {
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in whole seconds; the tick handlers also use it to scale the
     * remaining milliseconds into a progress value.
     */
    private int duration;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Set by pause, info, share, close and back; each tick handler checks it and cancels its own
     * timer, so a pause takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, only the continue button clears this, so a timer left over after the left,
     * right or exit buttons stays stopped.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * and it stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Boton Info
        final ImageView modalInfo5 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and flags the timer as paused before the info dialog opens; only the
        // continue button resumes it.
        modalInfo5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(MainActivity6.this);

            }
        });

        //Informacion del ejercicio

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        // Spoken after the pause phrase when the screen moves forward to Pause_7; the left button
        // speaks ejercicioName instead.
        ejercicioNext = getResources().getString(R.string.trx_05);

        //Ocultando los numeros de la ruedita

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Imagen
        final ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_b_06);

        //Titulo
        final TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets as a byte array and handed to the view whole. On
        // an IOException the view is left without an animation and the rest of the screen still
        // builds.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Boton More info => DetailActivity
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout information = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the timer as well; returning to this screen does not
        // resume it by itself.
        information.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent moreInfoIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                moreInfoIntent.putExtra("titulo", title);
                moreInfoIntent.putExtra("desc", description);
                moreInfoIntent.putExtra("gif", gif);
                moreInfoIntent.putExtra("video", video);
                startActivity(moreInfoIntent);
            }
        });

        // Two keys are read from these preferences, "pito" for the whistle and "voz" for spoken
        // cues, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        //Banner Google

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton CONTINUAR =>

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless a pause is pending, so repeated presses cannot stack timers
                // or replay the "continue" cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Se sigue reproduciendo el temporizador
                long startTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press starts a new timer from the saved remaining time. The old one is
                // cancelled just above.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside the tick stops this timer for good; continue
                        // replaces it with a new one instead of restarting it.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long millis = millisUntilFinished;
                            // Integer division truncates, so 18 300 ms shows as 18.
                            int seconds = (int) (millis / 1000);
                            textView.setText("" + seconds);

                            // With duration 40 the divisor is 400, so 40 000 ms gives 100 and 18
                            // 300 ms gives 45. The value runs from 100 down to 0 over the
                            // exercise.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer cancelled by pause or by the left and right buttons must not
                        // navigate away here.
                        if (isPaused || isCanceled) return;
                        progressBar.setProgress(0);
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.pausa);
                            String next = ejercicioNext;

                            // The pause phrase and the next exercise name are joined into a single
                            // string and queued as one utterance.
                            ttsManager.initQueue(text + next);

                        }
                        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }.start();

                // Queued right after the new timer starts, so the spoken cue and the countdown
                // begin together.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        //Boton PAUSAS =>

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the continue button, this does not check the current state, so pressing
                // it again while already paused repeats the spoken cue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                //se para el temporizador
                isPaused = true;

            }
        });

        //Boton LEFT =>
        final ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that the running timer cancels itself on
                // its next tick and its onFinish returns early.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(text + next);
                }
                // Goes back to Pause_6, and finish removes this screen; the right button and the
                // end of the countdown go to Pause_7 instead.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Right =>
        final ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown, with the same cleanup as the left button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Cerrar =>

        final ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first, then the GIF and timer are paused; choosing to
                // continue in the dialog only dismisses it, so the continue button is still needed
                // to resume.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
                //se para el temporizador


            }
        });

        //Boton Compartir =>

        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the share chooser pauses the exercise just like the info button.
                isPaused = true;
                //se para el temporizador

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);
        // Created after all listeners are registered, but they only use it on click, by which time
        // it is set; onFinish also needs it, at 40 seconds at the earliest.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);

        // 40 * 1000 = 40 000 ms; the product is computed as an int before widening, which is well
        // within range here.
        long updatedDuration = duration * 1000; // change duration from seconds to milliseconds
        long startTime = updatedDuration;

        // The first timer starts as soon as the screen is created; a 100 ms tick interval keeps
        // the progress bar moving smoothly while the text changes once per second.
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long millis = millisUntilFinished;
                    int seconds = (int) (millis / 1000);
                    textView.setText("" + seconds);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }


            public void onFinish() {
                // Shares the pause and cancel guard with the tick handler, so only an
                // uninterrupted countdown reaches the transition.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible, even while the timer is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and does not call super, so it never leaves the screen
        // directly.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
        // se para el temporizador

    }

    /**
     * Confirmation dialog for leaving the routine. The constructor builds, wires and shows it, so
     * creating an instance is enough.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back behaves like the close and continue
            // buttons and leaves the exercise paused.
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own shapes are visible around
            // the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true.
                    dialog.dismiss();


                }
            });

            exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps a timer that is still ticking from navigating
                    // to Pause_7 while the activities are being cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this screen and the ones below it in the task before
                    // the workout overview is started fresh.
                    finishAffinity();
                    startActivity(new Intent(MainActivity6.this.getApplicationContext(), Clase6Nivel3Entreno9.class));

                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Handles the end of the first, uninterrupted countdown. It resets the bar, plays the optional
     * whistle and spoken cue, then replaces this screen with Pause_7 without an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;

            // The pause phrase and next exercise are queued as a single utterance, as in the
            // resumed timer's onFinish.
            ttsManager.initQueue(pausa + next);

        }
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing means returning from Pause_7 does not show this exercise again with a stale
        // timer.
        finish();
    }

    /**
     * Loads the bottom banner once during onCreate; the listener's callbacks are empty, so load
     * results do not affect the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity so it does not refresh while
        // off screen.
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
        // Stops the current timer when the screen is destroyed so no tick touches views that are
        // no longer shown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
