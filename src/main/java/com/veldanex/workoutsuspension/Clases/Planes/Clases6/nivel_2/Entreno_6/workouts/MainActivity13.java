/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping GIF read
 * from assets, and counts down 40 seconds with a text timer and a reversed progress bar. The
 * countdown is a CountDownTimer that ticks every 100 ms, and its callbacks read the shared
 * isPaused and isCanceled flags. Pausing only sets a flag, which makes the next tick cancel the
 * timer; continuing starts a new timer from timeRemaining. When the countdown ends, or right is
 * pressed, the screen can whistle and speak the next exercise name, then replaces itself with
 * Pause_14; left replaces it with Pause_13. Close and back open a dialog that can end the whole
 * routine, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds, set to 40 in onCreate. Both the starting total in
     * milliseconds and the progress divisor are derived from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. Each tick checks it and cancels the timer once it
     * is true, and onFinish does nothing while it holds.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving (left, right, or exit from the dialog) so that a pending tick
     * or finish can no longer navigate. Continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. Continuar
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Data for this step. The name, description, GIF asset name and video value are passed to the
     * detail screen, and ejercicioNext is spoken when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner when the ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses the countdown before the plan dialog appears. The timer stays
        // stopped until continuar is pressed.
        final ImageView clases = findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = ("z28.gif");
        ejercicioVideo = ("RpBphrBnkzM");
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView gif = findViewById(R.id.image);
        gif.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // can't be opened or read, the catch leaves the view without an animation and setup
        // carries on.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies captured by the info listener below. They hold the values read above
        // at the moment the listener is created.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so time does not run while that
        // screen is in front. When the user comes back, the timer stays stopped until continuar is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds gives a total of 40 000 ms, and one progress step equals 40 * 10 = 400 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        // Resume does nothing unless the screen is paused. It cancels any old timer before
        // creating a new one, so two timers can never both reach onCountdownFinish, and then it
        // counts down from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Same guard as the initial timer: a tick that sees either flag stops this
                        // timer instead of updating the display.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Returning early here keeps a timer that was stopped by pause or
                        // navigation from also opening Pause_14.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // Spoken cue for resuming. "voz" defaults to true, so speech stays on unless that
                // preference was saved as false.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        // Pause only stops the GIF, speaks and sets the flag. The running timer cancels itself on
        // its next tick, within about 100 ms, and timeRemaining keeps its last value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg1);
                }
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags makes the running timer cancel on its next tick, and makes
                // its onFinish return early, so it cannot also open Pause_14.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg1 = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioName;
                    ttsManager.initQueue(msg1 + msg2);
                }
                // Left goes to the pause screen before this exercise (Pause_13) and announces this
                // exercise's name. finish() keeps this screen off the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags stop the countdown so that this skip and a natural finish do not both
                // start Pause_14.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg1 = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioNext;
                    ttsManager.initQueue(msg1 + msg2);
                }
                // Right skips ahead to the same screen the countdown reaches on its own (Pause_14)
                // and announces the next exercise.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close opens the exit dialog and pauses the countdown. The dialog object only builds and
        // shows itself.
        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown like the info button, then sends a plain-text link to the
        // app's store page through a system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as the progress value falls the bar shrinks toward the opposite
        // end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // The speech helper is set up before any click handler can run, because click events are
        // only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // initial parameters
        long totalTime = duration * 1000;

        // Initial countdown, ticking every 100 ms. Each tick shows whole seconds by integer
        // division (39 999 ms shows 39), sets the progress bar and records timeRemaining, or
        // cancels the timer once the screen is paused or canceled.
        countDownTimer = new CountDownTimer(totalTime, 100) {


            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is one percent of the total in ms (400 for 40 s), so progress
                    // runs from 100 down to 0. For example, 10 000 ms left gives 10000 / 400 = 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. It does not touch isPaused, so
        // the countdown still waits for continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }





    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It shows the exit dialog and pauses, the same
        // as the close button.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Natural end of the countdown. It empties the bar, whistles if "pito" is set (default true),
     * speaks the pause cue plus the next exercise name if "voz" is set, then replaces this screen
     * with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String msg1 = getResources().getString(R.string.pausa);
            String msg2 = ejercicioNext;
            ttsManager.initQueue(msg1 + msg2);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Exit confirmation that is built and shown entirely in its constructor, so callers only
     * create it. setCancelable(true) lets the back key dismiss it as well.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. isPaused stays true, so the
            // countdown resumes only through continuar.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the screen canceled so the timer cannot navigate. finishAffinity
                    // then closes this activity and those below it in the task, and the plan
                    // screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. Both listener callbacks are left empty, so
        // loading or closing the ad changes nothing on this screen.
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
        // Forwards the activity lifecycle to the banner so it resumes and pauses with the screen.
        // The null check covers a banner that was never found.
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
        // Cancels the timer so no tick or finish runs against a destroyed activity, then releases
        // the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
