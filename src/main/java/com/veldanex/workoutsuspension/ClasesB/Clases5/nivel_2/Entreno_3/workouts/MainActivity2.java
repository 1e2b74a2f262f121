/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF
 * loaded from assets, then counts down a fixed number of seconds with a text readout and a
 * progress bar. When the count ends it can play a whistle and speak the next exercise, then
 * replaces itself with a pause screen. The isPaused and isCanceled flags are shared by every click
 * handler and both timer callbacks: handlers only set the flags, and a running timer cancels
 * itself on its next tick when it sees either one. Resuming builds a new timer from timeRemaining,
 * the last value a tick stored.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. It is set once in onCreate and used both for the starting
     * time and as the divisor that scales progress.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the step. It is cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the step is being left (arrows, exit dialog) so that no tick or finish callback
     * acts afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent unpaused tick. If a pause happens before the first tick
     * stores a value, it is still 0 and resuming starts a timer with no time left.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Stays null until near the end of onCreate; the click handlers that speak run only after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info button pauses both the GIF and the countdown, but does not cancel them. The
        // timer notices isPaused on its next tick and stops itself.
        ImageView imageBox = findViewById(R.id.buttonInfoClases);
        imageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_b_05);
        TextView exName = findViewById(R.id.titulo);
        exName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view simply stays
        // empty while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies that the anonymous listener below can capture when it passes them as extras
        // to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView exInfo = findViewById(R.id.ejer2);
        exInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout exView = findViewById(R.id.info);
        exView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity2.this.startActivity(intent);
            }
        });

        // The "voz" key turns spoken cues on and "pito" turns the finishing whistle on. Both count
        // as enabled when they were never stored, because of the true defaults.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");

        mBottomBanner  = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the step is paused, so repeated taps cannot start a
                // second timer alongside a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // The old timer only stops on its next tick after seeing isPaused. Because
                // isPaused is cleared just above, it must be cancelled explicitly here, or two
                // timers would keep updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // Progress is scaled to 0..100: with duration 20 the divisor is 200,
                            // so 20000 ms gives 100, 10000 ms gives 50, and 150 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled but still reaches its end must not
                        // move on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer starts, so speech does not delay the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the animation and sets the flag. The countdown stops itself
                // on its next tick, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer before this screen is replaced. The
                // spoken cue names the current exercise, and the previous-side pause screen is
                // opened with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String nextName = ejercicioName;
                    ttsManager.initQueue(next+nextName);
                }
                Intent pause = new Intent(MainActivity2.this, Pause_2.class);
                MainActivity2.this.startActivity(pause);
                MainActivity2.this.overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead in the same way as a normal finish, but with no whistle. The spoken
                // cue names the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String nextName = ejercicioNext;
                    ttsManager.initQueue(next+nextName);
                }
                Intent pause = new Intent(MainActivity2.this, Pause_3.class);
                MainActivity2.this.startActivity(pause);
                MainActivity2.this.overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        ImageView cancelar = findViewById(R.id.buttonClose);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog only pauses the step. If the dialog is dismissed, the
                // step stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the step before handing a plain-text message to the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                MainActivity2.this.startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is created before the first timer starts, so that onCountdownFinish
        // and every handler can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 20 this is 20000 ms, updated every 100 ms, so the seconds text steps 19,
        // 18 … 0 because of the integer division.
        long totalDuration = duration * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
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
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible again, which includes
        // returning from the detail screen or the share chooser.
        gifImageView.startAnimation();
    }

    // Detener el GIF cuando se deja de ver
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Dialogo para salida
    private class DialogCerrarRutina {
        /**
         * Builds and shows an untitled, cancelable dialog with a transparent window background.
         * The close and continue buttons only dismiss it, leaving the step paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarTutorial = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            cerrarTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving marks the step cancelled so pending timer callbacks do nothing.
                    // finishAffinity then closes this task's activities, and the workout's entry
                    // screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));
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

    // Mostrar el dialogo de salida y pausar en lugar de cerrar
    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of finishing the activity, and it pauses the
        // step just as the close button does.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Que pasa al termina el temporizador
    private void onCountdownFinish() {
        // Reached only from an unpaused, uncancelled timer finish. It empties the bar, optionally
        // whistles and announces the next exercise, then replaces this screen with the following
        // pause screen.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String nextName = ejercicioNext;
            ttsManager.initQueue(next+nextName);
        }
        Intent pause = new Intent(MainActivity2.this, Pause_3.class);
        MainActivity2.this.startActivity(pause);
        MainActivity2.this.overridePendingTransition(0, 0);
        MainActivity2.this.finish();
    }

    // Cargar ADS
    private void setUpBottomBanner() {
        // The request is built with the class's DEVICE_ID registered as a test device. The
        // listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause, and
        // destroyed in onDestroy.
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
        // Cancelling here stops a timer that is still running when the activity is destroyed, so
        // its callbacks no longer touch this activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
