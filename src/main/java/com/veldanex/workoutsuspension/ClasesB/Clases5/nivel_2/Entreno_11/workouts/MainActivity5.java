/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title and a GIF from
 * assets, counts 40 seconds down on a text view and a progress bar, and then moves on to Pause_6.
 * The click listeners and the timers share the isPaused and isCanceled flags. A timer that ticks
 * while either flag is set cancels itself, and timeRemaining keeps the last value so the play
 * button can start a new timer from there. The left and right buttons set both flags and jump to
 * Pause_5 or Pause_6, finishing this screen. Voice prompts, the whistle and a bottom banner ad
 * depend on the "voz" and "pito" preferences and on the lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance covers a single run of one exercise. The left and right buttons and the end of the
 * countdown all finish it rather than reusing it, so the state below is set up once in onCreate
 * and after that changes only in listeners and timer callbacks.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Exercise data filled in by onCreate. Name, description, GIF and video id are passed to the
     * detail screen, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise: pause, info, share, close, back, left and
     * right. Only the play button clears it, and a running timer checks it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving the screen (left, right, or exit in the close dialog) so that no timer's
     * onFinish can navigate as well. The play button resets it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Length in seconds. It is also the base of the progress divisor, so changing it rescales both
     * the total milliseconds and the bar value.
     */
    private int duration;
    private ProgressBar progressBar;

    private TextView textView;
    /**
     * Milliseconds left as of the last unpaused tick, starting at 0. The play button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and raises isPaused, so the timer ends on its next tick while the
                // info dialog is shown. Counting resumes only through the play button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno11 d = new DialogInfoClases5Nivel2Entreno11(MainActivity5.this);
            }
        });

        // ejercicioNext, read from trx_12, is the name announced by the right button and at the
        // end of the countdown.
        ejercicioName = this.getResources().getString(R.string.trx_13);
        ejercicioDesc = this.getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = this.getResources().getString(R.string.trx_12);

        ImageView imageGrupo = findViewById(R.id.image);
        imageGrupo.setImageResource(R.drawable.clases_b_05);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened, the exception is swallowed, the view stays empty and the countdown
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies that the anonymous info listener below can capture. They hold the values as
        // they stand at this point in onCreate.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Puts the ic_tool_8 drawable on the ejer5 view of the shared layout.
        ImageView image4 = findViewById(R.id.ejer5);
        image4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with extras keyed "titulo", "desc", "gif" and "video".
                // This activity is not finished and stays paused, so returning needs a press on
                // play.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed literal, so duration is always 40.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing play while counting cannot start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the last remaining time recorded by whichever timer
                // ticked before. The old timer was cancelled just above, so only one timer drives
                // the view at a time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example: millis / (40 * 10) = millis / 400, so 40000 ms gives
                            // 100, 20000 ms gives 50 and anything under 400 ms gives 0. The text
                            // shows whole seconds, so 39950 ms displays 39.
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            // Written only on unpaused ticks, so after a pause it holds the last
                            // value shown.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never stops a timer directly. The timer ends here, on its
                            // first tick after either flag is raised.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Stops a finish that arrives after a pause or exit, without an
                        // intervening tick, from navigating to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so the sn_weiter prompt is queued on resume unless voice
                // is switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_ejercicio);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF, queues the sn_pause prompt and raises isPaused. The timer
                // ends on its next tick and leaves timeRemaining for play.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = MainActivity5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops any running timer on its next tick, so
                // onCountdownFinish cannot start a second Pause_6 screen after this one has
                // closed.
                isPaused = true;
                isCanceled = true;
                // Announces the pausa string directly followed by the current exercise name.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = MainActivity5.this.getResources().getString(R.string.pausa);
                    String sn_ejercicio = ejercicioName;
                    ttsManager.initQueue(sn_pausa + sn_ejercicio);
                }
                // Pause_5 replaces this screen. overridePendingTransition(0, 0) turns off the
                // switch animation, and finish() keeps back from returning here.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button but announces ejercicioNext and moves forward to
                // Pause_6, the same target the countdown end uses.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = MainActivity5.this.getResources().getString(R.string.pausa);
                    String sn_ejercicio = ejercicioNext;
                    ttsManager.initQueue(sn_pausa + sn_ejercicio);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it at once. The countdown pauses behind the
                // dialog.
                DialogCerrarRutina d = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through a system chooser. The exercise stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end as the value
        // falls from about 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // ttsManager is null until this line. The listeners that call it can only fire after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed as an int and widened to long.
        long a = duration * 1000;
        // The first countdown starts right here, with 100 passed as the helper's tick interval.
        // Its tick and finish logic matches the timer built by the play button.
        countDownTimer = new CountDownTimer(a, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops while hidden; the timer flags are not touched.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. Like the close button, it opens the exit dialog and pauses
        // the countdown.
        DialogCerrarRutina d = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog entirely in its constructor, so callers only create an
     * instance and never use it. The dialog is cancelable, so tapping outside it or pressing back
     * also dismisses it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Only buttonSalir leaves the workout. buttonCerrar and buttonContinuar just dismiss,
            // leaving isPaused set until play is pressed.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button button = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer from navigating. finishAffinity then closes this
                    // activity and those below it in the task with the same affinity, and
                    // Clase5Nivel2Entreno11 is started in their place.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent salir = new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class);
                    startActivity(salir);
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called when the countdown reaches zero: resets the bar, optionally plays the whistle and
     * announces the next exercise, then replaces this screen with Pause_6. Preference keys "pito"
     * and "voz" both default to true.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick ran up to 100 ms before the end and may have left it
        // above 0.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_pausa = getResources().getString(R.string.pausa);
            String sn_ejercicio = ejercicioNext;
            ttsManager.initQueue(sn_pausa + sn_ejercicio);
        }
        // Uses the same pattern as the right button: Pause_6 opens with no animation and this
        // activity finishes.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest timer is referenced, because play cancels the previous one before
        // replacing it. Cancelling it here stops any tick or finish on the destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
