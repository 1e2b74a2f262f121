/*
 * Shows a 45-second rest screen before the next exercise of a workout. The screen has a GIF and
 * title for the upcoming exercise, a countdown number and progress bar, and buttons to pause,
 * resume, skip back or forward, share, open details or leave the routine. A countdown timer drives
 * it: each tick redraws the number and bar and records the remaining time in timeRemaining. When
 * the timer finishes, it can whistle and speak the next exercise name, then opens MainActivity15
 * and closes the task's activities. Handlers never stop the timer directly; they set isPaused or
 * isCanceled, and the timer stops itself on its next tick. Resuming starts a new timer from
 * timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest step. The isPaused and isCanceled flags are shared by every click handler,
 * the dialog and both timer objects.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so this device is registered as a test device for the
     * bottom banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Hold the names, description, GIF asset file name and video id that onCreate reads for the
     * next and previous exercise. Click handlers and timer callbacks read them later.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif,ejercicioVideo;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, detail, share, close and back actions. Once true, the next tick cancels
     * the running timer and onFinish returns early. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user left this screen, by moving back, moving forward or leaving the routine.
     * After that, a late tick or finish callback must not start another navigation.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds captured at the last tick that ran while not paused. The continue
     * button uses it as the length of the replacement timer.
     */
    private long timeRemaining=0;

    private AdView mBottomBanner;


    /**
     * Wires up the whole screen and starts the first countdown. The click handlers and the
     * countdown depend on the fields set here, so this setup must run before any of them fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so the layout set below keeps one orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the exercise info dialog opens.
                // Leaving the dialog does not resume it; the continue button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno15 cdd = new DialogInfoClases6Nivel3Entreno15(Pause_15.this);


            }
        });

        // Holds the previous exercise's name, which is spoken when the user moves back.
        // ejercicioName is spoken when moving forward or when the timer finishes.
        ejercicio0Name = getResources().getString(R.string.trx_07);//Ejercicio anterior
        ejercicioName = getResources().getString(R.string.trx_05);//Ejercicio siguiente
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo= "Le_HtGd7_SU";


        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Reproducimos GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Loads the whole GIF asset into memory and starts it. If the asset cannot be read,
            // the exception is swallowed, the view shows no animation, and the rest of setup
            // continues.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }





        //Reproducimos la imagen que indica el númro de ejercicio y el total
        ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise-count icon with the red color resource, using SRC_IN so only the
        // icon's own shape is colored.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Copies the exercise fields into final locals so the detail handler below sends exactly
        // these values as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the extras keyed titulo, desc, gif and video. The
                // countdown is paused first so it does not run out while the other screen is
                // shown.
                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });





    /*Admob*/
        /* *******************************************
         *  4) INITIALISE BOTTOM BANNER
         * ******************************************* */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* *******************************************
         *  5) TEXT DEPENDING IF GO TO PAUSE OR GO TO EXERCICE
         * ******************************************* */
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        /* *******************************************
         *  6) PROGRESSBAR AND ANIMATE COUNT DOWN
         * ******************************************* */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. It is used to build the timer's length in milliseconds and as
        // the divisor when scaling the progress value.
        duration = Integer.parseInt("45"); // Tiempo máximo de Pausa

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        /* *******************************************
         *  7) INITIALISE TXS TO READ TEXT TO SPEECH
         * ******************************************* */
        ttsManager = new TTSManager();
        // Prepares text-to-speech for this activity. The finish callback and the buttons queue
        // their phrases through it.
        ttsManager.init(this);

        /* *******************************************
         *  8) TIMER - DEPENDING TIME GO TO NEXT CLASS
         * ******************************************* */
        long timeInMils = (long) duration * 1000;
        // First countdown, for 45000 ms with a step value of 100 passed as the second argument. It
        // keeps running until it finishes, or until a tick finds a paused or canceled flag and
        // cancels it.
        countDownTimer = new CountDownTimer(timeInMils, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds by integer division. For example, 44900 ms shows "44".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a value between 0 and 100 by dividing by
                    // duration times 10, which is 450. For example, 45000 / 450 gives 100, and
                    // 22500 / 450 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancels this timer from inside its own tick. timeRemaining keeps the value
                    // from the last tick that ran while not paused.
                    cancel();
                }

            }

            public void onFinish() {
                // Stops a timer that ran out while paused or after the user left from triggering
                // sound, speech or navigation.
                if (isPaused || isCanceled) return;
                //Reproducir pito si esta activado en ajustes, si no no.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Reproducir voz si esta activado en ajustes, si no no.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishes this activity and the activities below it in the task, so going back
                // from MainActivity15 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

       /* *******************************************
         *  9) FUNCTION CLOSE - WINDOW RUTINE
         * ******************************************* */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the leave-routine dialog and pauses the countdown. If the dialog is closed
                // or dismissed with continue, the countdown stays paused.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* *******************************************
         * 10) FUNCTION SHARE THE APP WITH OTHER USUARIES
         * ******************************************* */
        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser. The shared item is plain text
                // containing the app's store link.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        /* 11) CONTINUE CLASS
        /* Al pulsar el botón de continuar se reanuda la cuenta atrás*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless the countdown is paused. This keeps a second timer from
                // starting while one is already running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the remaining time before the old timer is canceled and replaced, so the
                // new countdown starts where the last tick left it.
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            // Uses the same scaling as the first timer, so the bar continues from
                            // where it stopped.
                            int progress = (int) (millisRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisRemaining;
                        }
                        else{
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeechGoRest = ejercicioName;
                            ttsManager.initQueue(textToSpeechGoRest);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        // Goes to the same next screen as the first timer, with the same task
                        // clearing.
                        finishAffinity();
                    }
                }.start();
            }
        });

        /* *******************************************
         * 12) PAUSE CLASS
         * ******************************************* */
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, which stops at its next tick, and speaks the pause phrase
                // if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }

            }
        });

        /* *******************************************
         * 13) GO PREVIOUS CLASS
         * ******************************************* */
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer at its next tick and makes any late
                // onFinish return, so only this handler navigates.
                isCanceled = true;
                //Reproducir voz si esta activado en ajustes, si no no.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent i = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Only this activity is finished here. Unlike a timer that runs out, earlier
                // activities stay in the task.
                finish();
            }
        });

        /* *******************************************
         * 14) GO NEXT CLASS
         * ******************************************* */
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Reproducir voz si esta activado en ajustes, si no no.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again, for example after returning
        // from the detail screen. The countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behavior. It shows the leave-routine dialog and pauses,
        // instead of closing the activity.
        DialogCerrarRutina cdd=new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }






        /* *******************************************
         *  2ª) FUNCIÓN MOSTRAR CUADRO DE DIALOGO VENTANA RUTINA
         * ******************************************* */

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor, so creating the object is enough to
         * display it. Its buttons reach the enclosing activity's flags and methods.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the user dismiss the dialog by tapping outside it or pressing back. As with the
            // close and continue buttons, the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent background lets the dialog layout's own shape show without the default
            // window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as canceled before finishing, so a timer that ends during
                    // shutdown does not open MainActivity15. The app then returns to the workout's
                    // start activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));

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


    /* *******************************************
     * 4) INITIALISE BOTTOM BANNER
     * ******************************************* */
    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device, then loads it into
        // the banner view found in onCreate.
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

    /* *******************************************
     * 5) CICLE LIFE TO DISPLAY THE BANNER
     * ******************************************* */
    @Override
    public void onResume() {
        super.onResume();
        // Checks for null because the banner reference comes from findViewById in onCreate.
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
        // Cancels the current timer so its callbacks cannot update views or start activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
