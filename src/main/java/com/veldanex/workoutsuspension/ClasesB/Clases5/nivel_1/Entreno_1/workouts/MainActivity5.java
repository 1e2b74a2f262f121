/*
 * Runs one timed exercise in a sequence of workout screens. It shows the exercise GIF and title,
 * counts 35 seconds down on a progress bar and a seconds label, and gives voice and whistle cues
 * depending on the "voz" and "pito" preferences. When the countdown ends or the right button is
 * pressed, it moves on to Pause_6; the left button goes back to Pause_5, and each move finishes
 * this screen. The buttons and the timer callbacks share isPaused, isCanceled and timeRemaining:
 * buttons only set the flags, the next tick cancels the running timer, and continue builds a new
 * timer from timeRemaining. The close and back buttons open a dialog whose exit button starts
 * Clase5Nivel1Entreno1, and the bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance keeps its own timer and flags, and they are discarded when finish() hands over to
 * a pause screen or the exit dialog leaves the workout.
 */
public class MainActivity5 extends AppCompatActivity {

    // test device for ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Bottom Banner
    private AdView mBottomBanner;

    /**
     * Filled in onCreate from string resources and fixed values. ejercicioName is spoken when
     * going back, and ejercicioNext is spoken when moving forward or when the countdown finishes.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * progressBar and textView are assigned near the end of onCreate, before the first countdown
     * starts, because every tick writes to both.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Created and initialized in onCreate before the first countdown starts. Every voice cue,
     * including the one in onCountdownFinish, goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * True while the step is interrupted. Both info actions, pause, close, share, back, left and
     * right set it, and only the continue button clears it. A tick that sees it true cancels its
     * timer, and onFinish then does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the screen is being left (left, right, or exit in the close dialog), so a running
     * timer cannot trigger onCountdownFinish after another move has already started. Only continue
     * resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue restarts the
     * countdown from this value instead of from the full duration.
     */
    private long timeRemaining = 0;
    // duration
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /**
         * Info
         */
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the pause flag, so the countdown halts on its next tick.
                // The step stays paused after the dialog closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(MainActivity5.this);
            }
        });

        /**
         * creates exercise
         */

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);

        final ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_05); //background

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName); //title

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets, using the file name in ejercicioGif, into a byte
        // array and handed to the view, which animates from those bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies used by the info listener, which passes them to DetailActivityClases
        // under the extras keys titulo, desc, gif and video.
        final String st = ejercicioName;
        final String sd = ejercicioDesc;
        final String sg = ejercicioGif;
        final String sv = ejercicioVideo;

        final ImageView foto = (ImageView) findViewById(R.id.ejer5);
        foto.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same pause as the other interruptions: the running timer cancels itself on its
                // next tick, and timeRemaining keeps its value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", st );
                intent.putExtra("desc", sd );
                intent.putExtra("gif", sg );
                intent.putExtra("video", sv );
                startActivity(intent);
            }
        });

        // preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds, fixed at 35. The countdown starts at 35 * 1000 = 35000 ms, and
        // the progress formula divides by 35 * 10 = 350.
        duration = Integer.parseInt( "35");

        /**
         * AD - Bottom Banner
         */

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /**
         * start
         */

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the step is paused, so pressing continue while the timer
                // runs neither restarts it nor repeats the spoken cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long resumeTime = timeRemaining; // Get the remaining time from the previous countdown
                // Cancelling the old timer before replacing it keeps a single countdown alive, so
                // only one can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new countdown is seeded with timeRemaining and uses the same 100 ms tick.
                // For example, if paused at 20000 ms, it runs 20 more seconds and its first tick
                // sets the bar to 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(resumeTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Whole seconds left, rounded down by integer division: 34999 ms shows
                            // 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of the full length, always divided by
                            // duration * 10 even after a resume. 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing is lazy: buttons only set flags, and the next tick, about
                            // 100 ms later, cancels the timer while timeRemaining keeps the last
                            // value it stored.
                            cancel(); // Pause the timer
                        }
                    }
                    public void onFinish() {
                        // A timer that finishes while paused or after the screen is being left
                        // must not start another move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues play unless the "voz" preference has been set to false; the default
                // is on.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no early return here, so pressing pause again repeats the spoken cue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true; // Pause the countdown
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true; // Pause the countdown
            isCanceled = true;
            if (sharedPref.getBoolean("voz",true)) {
                String text = getResources().getString(R.string.pausa);
                String name = ejercicioName;
                // Back goes to Pause_5 and announces this exercise's name, while forward and
                // natural finish go to Pause_6 and announce the next exercise.
                ttsManager.initQueue(text + name);
            }

            // Opens the pause screen with no transition animation, and finish() removes this step
            // so going back does not return to it.
            Intent myIntent = new Intent(MainActivity5.this, Pause_5.class);
            MainActivity5.this.startActivity(myIntent);
            MainActivity5.this.overridePendingTransition(0 ,0);
            MainActivity5.this.finish();
        }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the countdown
                // Skipping ahead stops the countdown the same way as going back, so a running
                // timer cannot start a second move to Pause_6.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(text + name);
                }

                Intent myIntent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(myIntent);
                MainActivity5.this.overridePendingTransition(0 ,0);
                MainActivity5.this.finish();

            }
        });
        /**
         * Close
         */

        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the exit confirmation and pauses the step, which stays paused after the
                // dialog is dismissed until continue is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * Share social networks
         */

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()
             {
                 @Override
                 public void onClick(View v)
                 {
                     // Sharing pauses the step like the other interruptions, then lets the user
                     // pick an app for the plain-text link through the chooser.
                     gifImageView.stopAnimation();
                     isPaused = true;
                     Intent intent = new Intent (android.content.Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                     startActivity(Intent.createChooser(intent, "Share with"));
                 }
             });

        /**
         * progress bar
         */

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so its filled part shrinks from the opposite side as
        // progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /**
         * init - voice
         */

        ttsManager = new TTSManager();
        // Initialized before the countdown starts, since onCountdownFinish speaks through
        // ttsManager.
        ttsManager.init(this);

        /**
         * Counter
         */

        long initialCountDown = duration * 1000;

        // The first countdown starts as soon as the screen is created, from 35000 ms with a 100 ms
        // tick. Its callbacks match the ones the continue button builds.
        countDownTimer = new CountDownTimer(initialCountDown, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Pause the timer
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Stops and starts gif
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the step was paused; the
        // countdown stays paused until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * cerrar
     */

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit confirmation and pauses the step.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown entirely in the constructor, so creating an instance is enough
     * to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context){
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close and
            // continue buttons, leaving the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // Marks the step canceled before leaving, so no timer callback can move on to
                    // a pause screen afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, and then Clase5Nivel1Entreno1 is started.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses the dialog; the step stays paused until the continue button
                    // on the screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when a countdown reaches zero: it empties the bar, plays the whistle and speaks the
     * next exercise if those preferences are on (both default to on), then moves to Pause_6 and
     * closes this screen.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty explicitly instead of relying on the value the last tick left.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }

        // Same hand-over as the right button, so finishing naturally and skipping ahead both land
        // on Pause_6.
        Intent myIntent = new Intent(MainActivity5.this, Pause_6.class);
        MainActivity5.this.startActivity(myIntent);
        MainActivity5.this.overridePendingTransition(0 ,0);
        MainActivity5.this.finish();
    }

    /**
     * ADS
     */

    private void setUpBottomBanner() {
        // The request registers the device in DEVICE_ID as a test device. It is built and loaded
        // once, from onCreate, after mBottomBanner is assigned.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Passes the activity's resume on to the banner, so the ad resumes with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it no longer ticks or finishes for a screen that is gone, then
        // destroys the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
