/*
 * Runs one timed exercise of a routine: it shows the exercise title, a looping GIF read from
 * assets, an ad banner, and a 35-second countdown with a seconds label and a progress bar. The
 * pause, info, share, close and navigation handlers stop the countdown only by setting the shared
 * flags isPaused and isCanceled. Each onTick checks those flags and cancels its timer, and
 * onFinish checks them before calling onCountdownFinish. Resuming builds a fresh timer from
 * timeRemaining, the value saved at the last live tick. When time runs out, or the left or right
 * button is pressed, an optional spoken cue plays, Pause_6 or Pause_7 opens, and this activity
 * finishes.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate. The click handlers read it only when a click
     * arrives, and no click can arrive before onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions, and cleared only by the resume
     * button. A running timer does not stop at once when this is set; it cancels itself at its
     * next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or the exit dialog button). Both timer
     * callbacks treat it like isPaused, and resume clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick that ran while not paused. Resume starts its
     * new timer from this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used both to build the first timer (times 1000) and as the
     * divisor when turning milliseconds left into a progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    /**
     * ejercicioName is used for the title, the info screen extras and the left-button cue;
     * ejercicioNext is spoken by the right button and by onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog counts as a pause: the flag makes the running timer
                // cancel itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is built for its side effect only; no reference to it is kept.
                DialogInfoClases7Nivel1 dialogInfoClases7Nivel1 = new DialogInfoClases7Nivel1(MainActivity6.this);
            }
        });

        /////////// ESTO ES PARA EL EJERCICIO ////////////////

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // IOUtils.toByteArray reads the whole asset into memory because GifImageView is given
            // raw bytes. If the asset cannot be opened, the view stays empty, but the countdown
            // below still starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise animation is optional
        }

        final String finalEjercicioName = ejercicioName; // JUST FINAL!
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        ImageView ej_6 = (ImageView) findViewById(R.id.ejer6);
        // Sets the icon of the ejer6 view in the shared layout; MainActivity5 does the same for
        // ejer5.
        ej_6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        gifImageView.stopAnimation();
                                        isPaused = true;
                                        // The detail screen opens on top of this one without
                                        // finishing it. On return, onStart restarts only the GIF,
                                        // and the timer stays paused until the resume button is
                                        // pressed.
                                        Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                                        intent.putExtra("titulo", finalEjercicioName);
                                        intent.putExtra("desc", finalEjercicioDesc);
                                        intent.putExtra("gif", finalEjercicioGif);
                                        intent.putExtra("video", finalEjercicioVideo);
                                        startActivity(intent);
                                    }
                                });


        /////////// FIN EJERCICIO ////////////////////////////



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String templateDuration = "35";

        // Gives 35 seconds, so the first timer below starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(templateDuration);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while the countdown runs does not start a second
                // timer alongside the first.
                if (!isPaused) return;


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long initialTime = timeRemaining;
                // The old timer can still be alive if pause and resume both happen between two of
                // its ticks; its next tick would then see isPaused false and keep going.
                // Cancelling it here stops two timers from both counting down and both reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100,
                            // 17500 ms gives 50, and anything below 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling here leaves timeRemaining at the value from the previous
                            // live tick, which is where resume will restart.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer that ends after a pause or cancel must not open the next pause
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // The "voz" preference, on by default, controls every spoken cue in this screen.
                if (sharedPref.getBoolean("voz",true)) {

                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);

                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer keeps running until its next tick sees isPaused, so the saved
                // timeRemaining can be up to one tick interval ahead of the actual pause moment.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {

                    String string1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string1);
                }

                isPaused = true;
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself and keeps its onFinish
                // from opening Pause_7 after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String string1 = getResources().getString(R.string.pausa);
                    String string2 = ejercicioName;

                    // The cue is the pausa string followed directly by the current exercise name.
                    ttsManager.initQueue(string1 + string2);
                }

                // The left button leads to Pause_6, while the right button and the end of the
                // countdown both lead to Pause_7.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // A transition of 0, 0 switches screens with no animation. finish then removes
                // this activity, so Back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the flags stops the running timer, so onCountdownFinish cannot also open
                // Pause_7 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String string1 = getResources().getString(R.string.pausa);
                    String string2 = ejercicioNext;

                    ttsManager.initQueue(string1 + string2);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself inside its constructor. Closing it with the
                // close or continue button leaves isPaused set, so the timer restarts only through
                // resume.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text share intent holding the store link.
                // The timer is paused first, because leaving for another app does not stop it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation makes the bar draw mirrored, so it empties toward the opposite end
        // as progress drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int initialDuration = duration * 1000;
        // First timer, started at the full duration and passing 100 ms as its interval. Its
        // callbacks follow the same flag rules as the timer that resume builds.
        countDownTimer = new CountDownTimer(initialDuration, 100) {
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
            public void onFinish() {
                // Also prevents navigation when the timer ends after the screen was left or
                // paused.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation whenever the activity becomes visible, even while the countdown
        // is paused.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the screen is hidden; the countdown is stopped only by the flags or
        // by onDestroy.
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default Back behaviour: super is not called, so Back only opens the exit
        // dialog and pauses, without finishing the activity.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Exit confirmation dialog. It is an inner class so its buttons can set isCanceled and call
     * this activity's finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside dismiss it, with the same effect as the
            // close button.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // instead of the default dialog frame.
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

                    // Set before the activity closes so that a timer still waiting for its next
                    // tick cancels itself and never reaches onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The level screen is then started as a new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase7ActivityNivel_1.class));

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

    /**
     * Runs when a timer reaches zero without being cancelled. It plays an optional whistle and an
     * optional spoken cue, both on by default, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        // Empties the bar, because the last tick may have left a small nonzero value, for example
        // 400 ms left gives 1.
        progressBar.setProgress(0);

        // The "pito" preference, on by default, turns the whistle on or off.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String string1 = getResources().getString(R.string.pausa);
            String string2 = ejercicioNext;

            ttsManager.initQueue(string1 + string2);
        }

        // Same no-animation replacement as the navigation buttons, so this exercise screen is not
        // kept in the back stack.
        startActivity(new Intent(this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {

        // Each visit builds a new request that includes the test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad close and load events change nothing on this screen.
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
        // The null checks cover a lifecycle callback arriving before onCreate has assigned the
        // banner.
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
        // Cancelling here stops ticks from touching the views after the activity is destroyed,
        // whichever timer instance is current.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
