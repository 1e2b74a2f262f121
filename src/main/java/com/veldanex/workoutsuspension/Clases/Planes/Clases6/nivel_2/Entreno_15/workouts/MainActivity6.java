/*
 * Runs one timed exercise screen in a suspension workout plan. It shows the exercise's looping GIF
 * and a 40-second countdown that updates a number and a progress bar every 100 ms. Pause, resume,
 * skip, info and close controls all work through the shared isPaused and isCanceled flags, which
 * the running timer checks on each tick. When the countdown ends, or the user skips either way,
 * the screen optionally whistles and speaks the next exercise, opens a pause screen and finishes
 * itself. A bottom ad banner is loaded on creation and follows the activity's resume, pause and
 * destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Localized name of the exercise that follows this one; it is spoken when moving forward.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; both the starting milliseconds and the progress scaling are
     * derived from it.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise; the next timer tick sees it and cancels
     * the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set when leaving the screen, so a timer that is still ending cannot also open the next pause
     * screen.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; resume builds a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog also pauses the countdown, which stays paused until the
                // resume button is pressed.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases6Nivel2Entreno15(MainActivity6.this);

            }
        });


        ejercicioName  = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);

        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ejercicioNext = getResources().getString(R.string.z15);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try {

            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }


            // Final copies are needed so the anonymous click listener below can capture them.
            final String titulo = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            ((ImageView)findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);


            LinearLayout layoutInfo = findViewById(R.id.info);


            layoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();

                    isPaused = true;

                    Intent intentDetalleActivity = new Intent(MainActivity6.this, DetailActivityClases.class);
                    intentDetalleActivity.putExtra("titulo", titulo);
                    intentDetalleActivity.putExtra("desc", desc);
                    intentDetalleActivity.putExtra("gif", gif);
                    intentDetalleActivity.putExtra("video", video);
                    startActivity(intentDetalleActivity);

                }
            });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The length is fixed at 40 seconds here, not read from the preferences loaded just
            // above.
            String time = "40";
            duration = Integer.parseInt(time);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume does nothing unless something has paused the countdown, so repeated taps
                // cannot start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so two timers never update the
                // same views.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // The new timer counts down only what was left: pausing at 25,000 ms resumes a
                // 25-second countdown with progress starting at 62.
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();

                    }
                };
                mCountDownTimer.start();

                // Voice prompts default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz" , true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn_weiter);
                }

            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only stops the animation and sets the flag; the timer cancels itself on
                // its next tick, within about 100 ms.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz" , true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });


        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are set before finishing, so a timer that is still running stops and
                // cannot navigate a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Moving back announces this same exercise again and opens Pause_6, the pause
                    // screen that comes before it.
                    String next = ejercicioName;

                    ttsManager.initQueue(pausa + next);
                }

                Intent intentPause = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intentPause);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonAdelante = findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;

                    ttsManager.initQueue(pausa + next);
                }

                // Skipping forward opens the same pause screen as a finished countdown does,
                // without the whistle.
                Intent intentPause = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intentPause);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself in its constructor, so the unused local is enough to
                // display it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");

                intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intentShare, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as the progress value
        // drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // TTS, the timer text and the progress bar are all set up before the first timer is
        // created, because its callbacks use them.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 seconds gives 40,000 ms; the first tick shows 40 and progress 40000 / 400 = 100.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        mCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    // Integer division rounds down, so 29,999 ms left shows as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 maps the remaining time onto 0 to 100: 30,000 ms /
                    // 400 = 75.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {
                // A paused or cancelled screen ignores the timer's end, so only an uninterrupted
                // countdown moves on.
                if (isPaused || isCanceled) return;

               onCountdownFinish();

            }
        };
        mCountDownTimer.start();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, even if the countdown
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so it never leaves directly; it asks for confirmation and
     * pauses instead.
     */
    public void onBackPressed(){

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Called only from a timer's onFinish when neither flag is set; it clears the bar, signals the
     * end and moves on.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle is on by default when the "pito" preference has never been saved.
        if(sharedPref.getBoolean("pito" , true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz" , true)) {
            String pausa = getResources().getString(R.string.pausa);
            // The spoken text is the localized pause word followed directly by the next exercise's
            // name.
            String next = ejercicioNext;

            ttsManager.initQueue(pausa + next);
        }

        Intent intentPause = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intentPause);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so the pause screen returns to the
        // next step, not here.
        finish();
    }

    /**
     * Confirmation dialog shared by the close button and the back key; every caller has already
     * paused the countdown.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it like the close icon does, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View cerrar) {
                    dialog.dismiss();

                }
            });


            // Exit marks the screen cancelled, clears every activity in this task and reopens the
            // workout overview.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View salir) {

                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                }
            });


            // Continue only dismisses; the countdown stays paused until the screen's own resume
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View continuar) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    ////////////////////////////// AdMob  ///////////////////////////////////////////////////////////////////////////////

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Bound in onCreate; the lifecycle methods check for null in case they run before it is set.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device before the banner loads.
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
        // Cancelling here stops a timer that is still running from calling onCountdownFinish after
        // the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    ////////////////////////////// AdMob  ///////////////////////////////////////////////////////////////////////////////

}
