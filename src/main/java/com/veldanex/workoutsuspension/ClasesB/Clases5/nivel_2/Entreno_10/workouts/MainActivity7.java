/*
 * Runs one timed exercise of a workout sequence. It shows the exercise name, an image and a
 * looping gif from assets, and counts down duration seconds on a text label and a rotated progress
 * bar. Shared flags drive the countdown: isPaused and isCanceled make the running CountDownTimer
 * cancel itself on its next tick, and timeRemaining records the last tick so the continue button
 * can build a new timer from it. At zero, onCountdownFinish whistles and speaks according to the
 * "pito" and "voz" preferences, then hands off to Pause_15. The arrow buttons jump straight to
 * Pause_7 or Pause_15, and info, detail, share, close and back all pause first.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner; nothing else in this class reads it.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, set to 20 in onCreate. The first timer starts from
     * duration * 1000 ms, and the progress formula divides by duration * 10, so progress runs from
     * 100 down to 0 over the whole count.
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back. It is checked on every tick, so a running
     * timer stops within about 100 ms. It is also checked in onFinish, so a pause just before zero
     * blocks the hand-off.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and by the exit dialog. A timer still ticking after the screen is
     * left then neither updates views nor calls onCountdownFinish. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last displayed tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise; the forward button and onCountdownFinish both announce it
     * after R.string.pausa.
     */
    String ejercicioNext;

    private SharedPreferences sharedPref;


    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the gif and setting isPaused halts the countdown while the info dialog
                // is open. Closing the dialog does not restart it; the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno10(MainActivity7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        // ejercicioGif is an asset file name that is loaded below as raw bytes. ejercicioVideo is
        // only forwarded to DetailActivityClases as the video extra.
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole gif is read into memory from assets. If opening or reading throws
            // IOException, the view is left without an animation and the rest of the screen still
            // loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // These are final copies so the anonymous listener below can capture them. They hold the
        // values assigned just above.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases is started with the extras titulo, desc, gif and video. On
                // return the countdown stays paused until continue is pressed.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is parsed from a fixed string, so duration is 20 here. Changing it changes
        // both the starting milliseconds and the progress divisor.
        String seg = "20";
        duration = Integer.parseInt(seg);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler only acts while paused, so repeated taps during a running count do
                // nothing. It cancels the old timer before building a new one from timeRemaining,
                // so only one timer drives the views.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200. For example, 14000 ms left
                            // gives progress 70 and the label shows 14; 199 ms gives progress 0
                            // and the label shows 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken only when "voz" is on, and that preference defaults
                // to true when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sets the flag. The running timer sees it on its next tick and cancels
                // itself, so timeRemaining keeps the last ticked value for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving. The old timer then stops on its next tick and
                // cannot also call onCountdownFinish while this screen is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioPlay = ejercicioName;
                    // Announces R.string.pausa followed by this exercise's own name.
                    ttsManager.initQueue(text + ejercicioPlay);
                }

                // Pause_7 precedes this exercise and Pause_15 follows it. With no transition and
                // finish(), this screen is replaced rather than kept on the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                final MainActivity7 act = MainActivity7.this;
                {
                    act.finish();
                }
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioPlay = ejercicioNext;
                    // Announces the next exercise, the same text onCountdownFinish speaks.
                    ttsManager.initQueue(text + ejercicioPlay);
                }

                // Starting Pause_15 and then finishing keeps no paused copy of this screen on the
                // back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                final MainActivity7 act = MainActivity7.this;
                {
                    act.finish();
                }
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not block, so the gif stop and the pause flag below take effect
                // while it is shown.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused after the chooser closes.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views and ttsManager are assigned after the listeners above are attached. That
        // works because no listener runs before onCreate returns. The timer below must still be
        // created after them, because its ticks write to progressBar and textView.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first timer starts as soon as onCreate runs. It counts duration * 1000 = 20000 ms
        // and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts only the gif animation; the countdown is not resumed here and stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It shows the same exit dialog as the close button and pauses
        // the countdown.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish, and only when neither isPaused nor isCanceled is set.
     */
    private void onCountdownFinish() {

        // Forces the bar to 0, because the last tick can leave it at a small positive value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioPlay = ejercicioNext;
            ttsManager.initQueue(text + ejercicioPlay);
        }

        // Natural completion always leads to Pause_15, the same target as the forward button.
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0, 0);
        final MainActivity7 act = MainActivity7.this;
        {
            act.finish();
        }
    }

    /**
     * Exit confirmation dialog. Close and continue only dismiss it, which leaves the workout
     * paused. Leave sets isCanceled, clears this task's activities with finishAffinity and opens
     * Clase5Nivel2Entreno10.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer, so no later onFinish can start Pause_15 after
                    // the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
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
        // Builds one banner request marked with DEVICE_ID. The listener's callbacks are empty, so
        // load and close events have no effect here.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(request);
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
        // Forwards the activity's resume and pause to the banner; the countdown is not touched in
        // either method.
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
        // Cancels the timer so that no tick or finish callback touches views or starts an activity
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
