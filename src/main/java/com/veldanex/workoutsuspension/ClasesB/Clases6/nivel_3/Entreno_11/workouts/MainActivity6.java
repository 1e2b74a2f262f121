/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title and a looping GIF,
 * counts 40 seconds down on a text view and a progress bar, and at zero plays a whistle, announces
 * the next exercise by speech and replaces itself with the Pause_7 break screen. The click
 * handlers and the timer callbacks share the isPaused and isCanceled flags. Pausing only sets a
 * flag, the running timer's onTick sees it and cancels itself, and continue builds a fresh timer
 * from timeRemaining, the last value onTick saved. The arrows jump to Pause_6 or Pause_7, while
 * the close button and Back open a quit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate. The speech calls in the click handlers depend on
     * it being set, and clicks can only arrive after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It sets the countdown length and is also the base of the
     * progress divisor in onTick.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Pause, info, share, close, Back and both arrows set this flag, and only the continue handler
     * clears it. While it is true, onTick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * The arrows and the quit button set this flag, and continue clears it. Together with
     * isPaused, it keeps onFinish from opening the break screen after the user has already left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value.
     * It starts at 0, so a continue before any tick would create a timer of 0.
     */
    private long timeRemaining = 0;

    // get shared preferences
    private SharedPreferences sharedPref;

    // initialize resources
    private AdView mBottomBanner;

    /**
     * The name is shown and spoken, the gif is an asset file name, the video goes to the detail
     * screen, and the next name is spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Obtener la referencia del ImageView de información
        ImageView queEsButton = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog after pausing. The countdown stays paused until the continue
        // button is pressed.
        queEsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(MainActivity6.this);
            }
        });

        // Name and description are read from the same string resource.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_19);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If opening or reading fails, the
            // exception is swallowed and no animation is shown.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local snapshots captured by the info click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        ImageView ejer4ImageView = findViewById(R.id.ejer6);
        ejer4ImageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Pauses first, so the running timer cancels itself on its next tick while the detail
        // screen is open. The four extras are passed under the keys titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // initialize shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // prepare workout time
        String duracion = "40";
        // Parses "40" to 40, which gives a 40000 ms countdown below.
        duration = Integer.parseInt(duracion);

        // initialize resources
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // load bottom banner
        setUpBottomBanner();

        // button for break
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // The timer is not cancelled here: the flag set at the end makes the timer's next onTick
        // cancel it. The GIF stops right away.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // can the device speak?
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // set paused variable to true, in order to stop countdown
                isPaused = true;
            }
        });
        // button for continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses cannot start a second timer alongside
                // a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The remainder is read before the old timer is cancelled.
                long remainingTime = timeRemaining;
                // Cancels the previous timer in case it has not yet reached a tick that saw the
                // pause flag.
                if (timer != null) {
                    timer.cancel();
                }
                // This starts a new timer from the last saved remainder. Continue cancels the timer
                // that was paused, and its value was last saved up to 100 ms before the pause.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly; the flag is checked here and at the
                        // start of onFinish, so a paused timer runs at most one more tick before it
                        // cancels itself.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10 = 400. At 40000 ms that gives 100, and at
                            // 30000 ms it gives 75, so the bar runs from 100 toward 0 over the
                            // exercise.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detener el temporizador si está pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skipping here means a pause, or a move to another screen, close to zero
                        // never opens the break.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // can the device speak?
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume only after the new timer has been started.
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // button for previous exercise
        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags stop the current timer. The speech names the current exercise, not the next
        // one. overridePendingTransition(0, 0) turns off the switch animation, and finish takes
        // this screen off the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // option: text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                // go to previous break
                Intent pausa4 = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(pausa4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // button for next exercise
        ImageView right = (ImageView) findViewById(R.id.right);
        // Goes to Pause_7, the same break that a finished countdown opens, and announces
        // ejercicioNext.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // option: text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                // go to next activity / break
                Intent pausa5 = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(pausa5);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // button for close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is built and shown inside its constructor. Dismissing it with its close or
        // continue buttons leaves isPaused true, so the user resumes with the continue button.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // button for share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a fixed link as plain text through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharer = new Intent(Intent.ACTION_SEND);
                sharer.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharer.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharer, "Share with"));
            }
        });

        // initialize progressbar, because of reverse here with 180°
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180 degree rotation mirrors the bar, so it empties toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        // initialize textview
        textView = (TextView) findViewById(R.id.timer);

        // initialize tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // set the time for countdown = exercise duration
        long countDownTime = duration * 1000;

        // Setup for countdown timer
        timer = new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detener el temporizador si está pausado o cancelado
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, for example on return from the
        // detail screen, even though isPaused stays true.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    //---------- dialogs [pause or quit] ------------------------------------------------------------//

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the quit dialog. Because it is cancelable, Back or a tap outside
         * also dismisses it without clearing the pause.
         */
        private DialogCerrarRutina(Context context) {

            // initiate dialog
            final Dialog myDialog = new Dialog(context);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setCancelable(true);
            // The transparent window background lets only the layout's own drawing show.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // initialize layout stuff
            ImageView closeDialog = (ImageView) myDialog.findViewById(R.id.buttonCerrar);
            Button buttonQuit = (Button) myDialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) myDialog.findViewById(R.id.buttonContinuar);

            // metodos de clicks

            // button for close (dialog)
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });

            // button for quit workout
            buttonQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps a late onFinish from opening a break.
                    // finishAffinity closes this activity together with those below it in the task
                    // that share its affinity, then the workout's start screen is opened.
                    isCanceled = true;

                    // close this activity
                    myDialog.dismiss();
                    finishAffinity();
                    // return to previous activity
                    startActivity(new Intent(MainActivity6.this.getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });

            // button for continue the workout
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }
    }

    //---------- dialogs [countdown finished - exercise next] ---------------------------------------//

    private void onCountdownFinish() {
        // Reached only from onFinish when neither flag is set. It empties the bar, plays the
        // whistle if "pito" is on (the default is true), speaks "pausa" plus the next exercise if
        // "voz" is on, and hands over to Pause_7.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // option: text to speech
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }
        // time for break
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //---------- ads [ad manager] -------------------------------------------------------------------//

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /** Sets up bottom banner */
    private void setUpBottomBanner() {
        // Builds a request that passes DEVICE_ID to addTestDevice and loads it into the banner.
        // The listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when ad is closed
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes and pauses the banner in step with the activity, guarded against a missing view.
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
        // Cancels the timer so no further callbacks run for a destroyed activity, then releases
        // the banner.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // override back button to show the close dialog instead of leaving
    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour: it shows the quit dialog and pauses, so this screen
        // is left only through quit, the arrows or the end of the countdown.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

}
