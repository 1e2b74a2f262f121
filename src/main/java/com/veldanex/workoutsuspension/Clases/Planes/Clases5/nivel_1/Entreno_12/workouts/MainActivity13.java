/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, image and
 * looping GIF, and counts down 40 seconds with a text label and a progress bar. When the countdown
 * ends it whistles, speaks the next exercise's name and replaces itself with Pause_14. Every
 * handler shares two flags: isPaused halts ticks and blocks onFinish, and isCanceled does the same
 * just before the screen is left. After a pause, timeRemaining holds the last accepted tick, and
 * Continue builds a fresh timer from it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise. Its fields are shared between the click listeners built in
 * onCreate and the anonymous countdown timers.
 */
public class MainActivity13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Assigned near the end of onCreate. The listeners that use it only run on clicks, after
     * onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise data set once in onCreate and forwarded to the detail screen. ejercicioGif names a
     * file in assets, not a drawable resource.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise. It is spoken when the user skips forward or when the
     * countdown ends.
     */
    String ejercicioNext;
    /**
     * Countdown length in seconds. The progress formula also uses it to scale ticks to a 0 to 100
     * range.
     */
    private int duration;

    private SharedPreferences sharedPref;
    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Banner para la parte de abajo
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * True while the exercise is on hold. It is set by pause, info, detail, share, close and back,
     * and only Continue clears it.
     */
    private boolean isPaused = false;
    /**
     * The timer currently in use. Continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so any later tick cancels the timer and onFinish does not
     * navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, for example 23450. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stops the GIF and flags a pause. The running timer is not cancelled here; it
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(MainActivity13.this);
            }
        });

        // These string resources choose which exercise this screen shows and which next exercise
        // it announces.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        int resId = R.drawable.clases_05;

        ImageView image = findViewById(R.id.image);
        image.setImageResource(resId);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Must be assigned here, because onStart calls startAnimation on it right after onCreate.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;

        try {
            // The whole GIF asset is read into a byte array and handed to the view, which animates
            // from memory.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Local copies of the exercise data, captured by the detail click listener below.
        final String tituloTemp = ejercicioName;
        final String descTemp = ejercicioDesc;
        final String gifTemp = ejercicioGif;
        final String videoTemp = ejercicioVideo;

        ImageView imageHerramienta = findViewById(R.id.ejer13);
        imageHerramienta.setImageResource(R.drawable.ic_tool_8);

        // ir a Detail
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown. On return, onStart restarts the
                // GIF, but the countdown stays paused until Continue is pressed.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", tituloTemp);
                intent.putExtra("desc", descTemp);
                intent.putExtra("gif", gifTemp);
                intent.putExtra("video", videoTemp);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, which gives the 40000 ms initial countdown below.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Guard against a second timer while one is already counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, so that the new timer's ticks are accepted.
                isCanceled = false;

                // timeRemaining starts at 0, so resuming before the first tick starts a
                // zero-length timer. That timer finishes at once and moves on to Pause_14.
                long timeLeft = timeRemaining;
                // Same 100 ms tick interval as the initial timer, so the label and bar update at
                // the same rate after resuming.
                long interval = 100;

                // The old timer is cancelled before it is replaced, so its callbacks cannot also
                // update the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeLeft, interval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la cuenta regresiva se ha pausado
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el ProgressBar con el progreso entre 0 y 100
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 40, the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer from inside its own tick once a flag is set.
                            // timeRemaining keeps the value from the previous accepted tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end while paused or cancelled does not advance
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The voz preference defaults to true, so spoken cues stay on until the user turns
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String announcement = getResources().getString(R.string.sn_weiter) + "";
                    ttsManager.initQueue(announcement);
                }
            }

        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String announcement = getResources().getString(R.string.sn_pause) + "";
                    ttsManager.initQueue(announcement);
                }
                // Set after the announcement is queued. The countdown stops at its next tick,
                // within about 100 ms.
                isPaused = true;

            }

        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the countdown cannot also call onCountdownFinish after
                // this screen moves back.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String next = ejercicioName + "";
                    // Speaks the pause text followed by this exercise's own name.
                    ttsManager.initQueue(msg + next);
                }

                // Going back leads to the Pause_13 screen, while going forward and finishing the
                // timer both lead to Pause_14.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Zero animations, so the switch to the pause screen is instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                // Same flags as the back button, so an ending timer cannot open Pause_14 a second
                // time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String next = ejercicioNext + "";
                    // Speaks the pause text followed by the next exercise's name, the same as
                    // onCountdownFinish does.
                    ttsManager.initQueue(msg + next);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);

        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the dialog's exit button leaves the routine. Closing the dialog any other
                // way leaves the countdown paused until Continue.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused while the chooser is shown and after.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here, before any click can reach the listeners that queue speech.
        ttsManager.init(this);

        // 40 * 1000L = 40000 ms. The long literal keeps the product in long arithmetic.
        long timeLeft = duration * 1000L; // time left in milliseconds
        long interval = 100; // count down interval in milliseconds

        // Built last, after progressBar, textView and sharedPref are ready, because its tick and
        // finish callbacks use them.
        countDownTimer = new CountDownTimer(timeLeft, interval) {

            public void onTick(long millisUntilFinished) {
                // Verificar si la cuenta regresiva se ha pausado
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el ProgressBar con el progreso entre 0 y 100
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Same 0 to 100 scale as the Continue timer: 40000 / 400 = 100 at the start.
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar la cuenta regresiva si se presiona el botón "Pausa"
                }
            }

            public void onFinish() {
                // Returns early if the timer ran out while paused or after the user navigated
                // away.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Counting starts as soon as the screen is created, without waiting for the GIF or speech
        // engine.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action. Instead of finishing the activity, it opens the close
     * dialog and pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog as a side effect of construction. The instance
     * itself is never kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialog = new Dialog(contexto);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it just like the X and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Setting isCanceled stops the countdown before the task is cleared, so
                    // onFinish cannot open Pause_14 over the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity clears this task's activities. The plan screen is then
                    // started from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class));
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

    /**
     * Called only from onFinish when neither flag is set. It empties the bar, whistles if pito
     * (default true) is on, speaks the next exercise, then replaces this screen with Pause_14.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String announcement = getResources().getString(R.string.pausa) + ejercicioNext + "";
            ttsManager.initQueue(announcement);
        }

        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad for the bottom AdView. mBottomBanner must already be assigned, as it is
     * in onCreate. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

        // Forwards the lifecycle to the banner so it can resume.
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
        // Cancels whichever timer is current, so no tick or finish callback runs after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
