/*
 * Drives one 20-second exercise screen in a tabata sequence. It loads the exercise's GIF from
 * assets, shows its title, and counts down with a seconds label and a progress bar before moving
 * on to Pause_6. The click handlers and the timers share state through isPaused, isCanceled,
 * timeRemaining and the countdownTimer field. Handlers never stop a timer directly: they set
 * flags, and the timer cancels itself on the next tick that sees them. Continue starts a new timer
 * from timeRemaining. A timer that runs out with no flag set calls onCountdownFinish. The arrows
 * go straight to Pause_5 or Pause_6, and the exit dialog returns to Clase20Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.DialogInfoClases20;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Animated view of the exercise. Buttons that leave or halt the screen stop it, and Continue
     * and onStart restart it.
     */
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Exercise strings set once in onCreate. The name and next name are spoken by the arrows and
     * by onCountdownFinish, and four of them go to the detail screen as extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Test device id handed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, 20. The Continue timer uses it as its progress divisor.
     */
    private int duration;

    /**
     * Set by every handler that halts or leaves the screen, and cleared only by Continue. A timer
     * tick that sees it true cancels that timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para indicar si el temporizador se ha cancelado
    private long timeRemaining = 0; // Variable para guardar el tiempo restante

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before inflation, so the layout is only laid out in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Info halts the GIF and the countdown before showing the info dialog. Neither resumes
        // when the dialog closes; Continue must be tapped.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases20(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";
        ejercicioNext = getResources().getString(R.string.trx_11);

        final ImageView buttonImage = findViewById(R.id.image);
        buttonImage.setImageResource(R.drawable.clases_b_11);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // If the asset fails to open, the IOException is swallowed and the GIF view is left
        // without bytes, while the rest of onCreate still runs.
        byte[] bytes = null;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (final IOException e) {
        }

        // Final local copies are what the anonymous listener below captures.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // Opening the exercise detail halts the countdown. On return, onStart restarts only the
        // GIF, and the countdown waits for Continue.
        LinearLayout buttonInfoEjercicio = findViewById(R.id.info);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration 20 gives a 20000 ms first timer and a progress divisor of 20 * 10 = 200.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Ignored unless halted, so a running countdown can never gain a second timer from
                // this button.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Resetear bandera de cancelado
                long timeToCount = timeRemaining; // Usar el tiempo restante guardado

                // Cancels the previous timer before the field is reassigned, so the old timer is
                // not left running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts only the time left. For example, with 8400 ms saved, the label starts at
                // 8 and progress at 8400 / 200 = 42, because the divisor still comes from the full
                // 20 seconds.
                countDownTimer = new CountDownTimer(timeToCount, 100) {

                    public void onTick(long millisUntilFinished) {

                        // A paused or cancelled timer stops itself on its next tick, up to 100 ms
                        // later, because the pause and exit buttons only set flags. isCanceled is
                        // checked as well so that leaving the screen also stops a timer that
                        // Continue has just restarted.
                        if (isPaused || isCanceled ) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        }
                    }

                    public void onFinish() { if (isPaused || isCanceled) return; onCountdownFinish(); }
                }.start();

                // The resume prompt is spoken only when "voz" is on, which is its default.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pause sets only the flag, after stopping the GIF and speaking the prompt. The live timer
        // cancels itself on its next tick, and timeRemaining keeps its last value for Continue.
        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView buttonIzq = findViewById(R.id.left);
        buttonIzq.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting isPaused and isCanceled together makes the timer stop on its next tick,
                // so it cannot reach onFinish and open Pause_6 after this screen has moved to
                // Pause_5.
                isPaused = true;
                isCanceled = true; // Marcar que el temporizador se ha cancelado
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    // The left arrow announces the current exercise's name, while the right arrow
                    // and onCountdownFinish announce ejercicioNext.
                    String ejerNow = ejercicioName;
                    ttsManager.initQueue(pausa + ejerNow);
                }
                final Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // No transition animation is shown, and finish drops this screen so Back from
                // Pause_5 does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonDer = findViewById(R.id.right);
        buttonDer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same as the left button, except it moves forward to Pause_6 and announces the
                // next exercise instead of the current one.
                isPaused = true;
                isCanceled = true; // Marcar que el temporizador se ha cancelado

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioNext;
                    ttsManager.initQueue(pausa + ejerNext);
                }


                final Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close halts the GIF and countdown and opens the exit dialog. If the dialog is dismissed,
        // the countdown stays halted until Continue.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share halts the countdown, then sends the store link as plain text through the system
        // chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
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
        // Rotated 180 degrees so that the bar empties toward the opposite end as progress
        // decreases.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Text-to-speech is set up here, before the first timer starts and before any handler can
        // call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Local copy of the duration captured by the first timer. 20 * 1000 gives 20000 ms,
        // counted in 100 ms ticks.
        int TIMER_DURATION = duration;

        long durationInMillis = TIMER_DURATION * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished)
            {
                // A tick with a flag set cancels the timer. Otherwise it shows the whole seconds
                // left (19999 ms shows 19), sets progress and saves timeRemaining.
                if (isPaused || isCanceled ) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // Porcentaje restante respecto a la duración total
                    int progress = (int) (millisUntilFinished / (TIMER_DURATION * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                }
            }

            // Returns without moving on if a flag was set after the last tick, so only an
            // uninterrupted run reaches Pause_6 this way.
            public void onFinish() {if (isPaused || isCanceled) return; onCountdownFinish();}
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF resumes whenever the screen becomes visible and stops in onStop. The countdown
        // is not affected by either method.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and halts the countdown instead of leaving the screen.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero without being cancelled. It plays the whistle and
     * announces the next exercise, each only if its preference is on (both default to on), then
     * replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejerNext = ejercicioNext;
            ttsManager.initQueue(pausa + ejerNext);
        }

        // finish after startActivity replaces this screen with Pause_6, and the zero transition
        // removes the animation.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device. The listener
     * is attached after loading starts, and its callbacks do nothing.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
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
        // Skipped only if the layout had no banner view, leaving the field null.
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
        // Stops the live timer so no tick or finish runs against views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog that appears as soon as it is constructed. The close icon and the
     * "no" button only dismiss it, and the countdown stays halted as its callers left it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button si = dialog.findViewById(R.id.buttonSalir);
            Button no = dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Flags cancellation before leaving, so any remaining timer stops on its next
                    // tick. finishAffinity then closes this activity and those below it sharing
                    // its affinity, and Clase20Activity is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    final Intent intent = new Intent(getApplicationContext(), Clase20Activity.class);
                    startActivity(intent);
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
