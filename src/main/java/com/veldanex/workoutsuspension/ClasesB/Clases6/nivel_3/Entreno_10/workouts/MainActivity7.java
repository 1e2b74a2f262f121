/*
 * Runs one timed exercise of a workout. It shows the exercise title and an animated GIF from
 * assets, then counts down 20 seconds on a text label and a rotated progress bar. At zero it plays
 * a whistle if the "pito" preference is on, speaks the next exercise name if "voz" is on, and
 * opens Pause_15. Pause, resume, info, share, close and back all work through three shared fields:
 * isPaused and isCanceled make the running timer stop at its next tick and keep onFinish from
 * moving on, and timeRemaining, written on each tick, is where a resumed timer starts. The left
 * and right arrows leave early for Pause_7 or Pause_15, and the close dialog can leave the workout
 * for Clase6Nivel3Entreno10.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps at most one live countdown in countDownTimer; the continue handler cancels the previous
 * timer before replacing it.
 */
public class MainActivity7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate; the click handlers that call initQueue can only
     * run after onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    /**
     * Exercise length in whole seconds, and also the base of the progress divisor, so 20 here
     * makes progress millisUntilFinished / 200.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by pause, info, share, close and back, and cleared only by the continue button, so
     * dismissing a dialog or returning from the detail screen leaves the countdown stopped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving the screen, by the arrows or by exiting the routine, so that a late tick
     * or onFinish cannot start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; the continue button restarts from this
     * value, so time already counted is kept. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means turning the device does not change the configuration and
        // recreate the activity, which would start a fresh 20 s countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the countdown through isPaused; nothing in the
                // dialog path clears it, so the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        // ejercicioNext is only spoken, when moving forward with the right arrow or when the
        // countdown ends.
        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView icono = findViewById(R.id.image);
        icono.setImageResource(R.drawable.clases_b_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is dropped and the screen keeps an empty GIF
        // view; the countdown set up below still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String titulo_clases = ejercicioName;
        final String desc_ejercicio = ejercicioDesc;
        final String gif_ejercicio = ejercicioGif;
        final String video_ejercicio = ejercicioVideo;

        ImageView implemento = findViewById(R.id.ejer7);
        implemento.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extras carry this exercise's data to the detail screen; the countdown
                // stays paused while that screen is open and after returning.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_clases);
                intent.putExtra("desc", desc_ejercicio);
                intent.putExtra("gif", gif_ejercicio);
                intent.putExtra("video", video_ejercicio);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length comes from a fixed string: 20 seconds.
        String pausa = "20";
        duration = Integer.parseInt(pausa);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while already running, so a second tap cannot start a parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value. For example, paused at 12345 ms, the new
                // timer runs 12345 ms and the label shows 12.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // Right after the flags are cleared, the old timer would no longer stop itself
                    // on its next tick, so without this cancel two timers could count down
                    // together.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself on its next tick. Each resume
                        // cancels the old timer and builds a fresh one.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200: 15000 ms left gives 75, and
                            // 1000 ms gives 5.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A finish that arrives while paused or after leaving does nothing.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Spoken only when the "voz" preference is on; an unset preference counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises isPaused. The timer stops on its next tick, and
                // timeRemaining keeps the last value for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags go up before leaving, so the still-running timer neither ticks on nor
                // fires onFinish after this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the pause string followed directly by the current
                    // exercise name.
                    String voz = pausaText + ejercicio;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // No transition animation between screens, and finish removes this screen so back
                // does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the left arrow, but it announces the next exercise and opens Pause_15,
                // the same screen the countdown opens when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String voz = pausaText + ejercicio;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown; the dialog's own buttons decide
                // whether to leave.
                new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the share chooser is shown; it resumes only through
                // the continue button.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String app_url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // 20 s becomes 20000 ms, with a tick every 100 ms.
        int startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same pause check as the resume timer: the flags are how pause and exit stop this
                // timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same formula as in the resume timer, so a resumed bar continues from where
                    // it stopped.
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
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while isPaused is set; the
        // countdown does not.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: like the close button, it opens the exit dialog and
        // pauses.
        new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers create it only for that
     * effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog just as Continuar does, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; isPaused stays set.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from ever finishing. finishAffinity closes
                    // this screen and those below it in the task before the routine screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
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
     * Shared end step for both timers: it empties the bar, optionally whistles and announces the
     * next exercise, then replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String voz = pausa + ejercicio;
            ttsManager.initQueue(voz);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device for the ads SDK.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad triggers nothing here.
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
            // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
            // destroyed in onDestroy.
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
        // Cancelling here stops a still-active countdown from reaching onCountdownFinish after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
