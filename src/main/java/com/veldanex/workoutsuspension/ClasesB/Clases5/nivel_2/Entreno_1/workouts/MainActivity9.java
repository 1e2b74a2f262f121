/*
 * Runs one timed exercise in a workout sequence. It shows the exercise GIF from assets and counts
 * 40 seconds down on a text label and a rotated progress bar. When time runs out it whistles,
 * speaks the next exercise's name and moves to Pause_10. The timer callbacks share isPaused,
 * isCanceled and timeRemaining with the button handlers: pause and navigation only set flags, the
 * next tick cancels the timer, and continuar builds a fresh timer from timeRemaining. Left and
 * right jump straight to Pause_9 or Pause_10, while close and back open a confirmation dialog that
 * can leave to Clase5Nivel2Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Name and desc are read from the same string resource. ejercicioNext is the following
     * exercise's name, spoken when leaving for Pause_10.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Every tick reads this flag: once it is true, the next tick cancels the timer and onFinish
     * returns without navigating. Each button handler except continuar sets it, and so does back;
     * only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks a departure from this screen (left, right, exit). Like isPaused, it stops the timer on
     * its next tick, and continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. The first timer runs for duration * 1000 ms, and the progress
     * formula divides by duration * 10, so a bar value of 100 means full time.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last unpaused tick; continuar builds its new timer from this
     * value. It stays 0 until a tick has stored one.
     */
    private long timeRemaining = 0;

    @SuppressLint({"NewApi", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused before the dialog is built halts the
                // countdown on its next tick while the info is shown. Only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno1(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            InputStream inputStream;
            // The GIF is read whole into memory from the assets folder and handed to the view. If
            // opening or reading fails, the exception is swallowed, the view stays without
            // animation and the timer still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Snapshots of the exercise fields, taken after they are set, for the detail-screen
        // listener below.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before opening DetailActivityClases keeps the countdown from running out
                // while the detail screen is in front. On return the user resumes with continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", finalEjercicioName);
                i.putExtra("desc", finalEjercicioDesc);
                i.putExtra("gif", finalEjercicioGif);
                i.putExtra("video", finalEjercicioVideo);
                startActivity(i);

            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds, converted to 40000 ms when the first timer is built.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long duration = MainActivity9.this.timeRemaining;

                // Any earlier timer is cancelled so two timers never write to the same views. The
                // local duration, taken from timeRemaining, shadows the field, which is why the
                // tick code names MainActivity9.this.duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from the remaining time
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Each tick checks the flags and cancels itself. This means a pause takes
                        // effect on the next tick, up to 100 ms later.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            final int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                            progressBar.setProgress(progress);

                            // Stored on each unpaused tick so a later continuar resumes from this
                            // point.
                            MainActivity9.this.timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer whose flags were raised after its last tick must not navigate
                        // away from whatever screen the handlers already chose.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The resume phrase is queued only when the voz preference is on; the preference
                // defaults to true when unset.
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only stops the GIF and sets the flag. The running timer cancels itself on
                // its next tick, and timeRemaining keeps the last value it recorded.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                }

                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the old timer cancels on its next tick, and its onFinish,
                // if reached, returns instead of opening Pause_10.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String descanso = getResources().getString(R.string.pausa);

                    // The spoken text is the pause phrase plus the current exercise name, because
                    // left goes back to Pause_9 before this exercise.
                    ttsManager.initQueue(descanso + ejercicioName);
                }

                // Pause_9 is started with no transition animation and this activity is finished,
                // so back from Pause_9 does not return here.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String descanso = getResources().getString(R.string.pausa);

                    ttsManager.initQueue(descanso + ejercicioNext);
                }

                // Skipping forward and a natural finish both lead to Pause_10, with the next
                // exercise's name spoken.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it. isPaused therefore
                // stays true, and the countdown waits for continuar.
                new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the exercise so the chooser and the target app do not run the
                // clock down.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered but before any timer exists; the handlers and
        // onCountdownFinish use it only when they run later.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        // textView and progressBar must already be assigned before this timer starts, because its
        // ticks write to them.
        long duration = this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity9.this.timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling on the first paused or cancelled tick means onFinish is never
                    // reached. Navigation away through left, right or exit therefore does not also
                    // start Pause_10.
                    this.cancel();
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
        // GIF animation follows visibility: it starts in onStart and stops in onStop, independent
        // of the countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses the countdown, like
        // the close button.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Reached only from a timer's onFinish when neither flag is set. It resets the bar and
        // whistles if the pito preference (default true) is on. It speaks the next exercise name
        // if voz is on, then replaces this screen with Pause_10.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa);

            ttsManager.initQueue(descanso + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Confirmation dialog that builds and shows itself in its constructor; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled stops the countdown before the task is cleared, so no
                    // pending tick can finish and open Pause_10.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task. The
                    // session screen Clase5Nivel2Entreno1 is then started fresh from the
                    // application context.
                    finishAffinity();
                    startActivity(new Intent(MainActivity9.this.getApplicationContext(), Clase5Nivel2Entreno1.class));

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
        // The listener's callbacks are empty, so ad events have no effect on the workout state.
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

        // The banner is resumed and paused alongside the activity. Neither callback touches the
        // countdown, so a running timer keeps going while the activity is paused.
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
        // Stops a timer that would otherwise keep ticking after destruction and could still reach
        // onCountdownFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
