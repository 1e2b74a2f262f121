/*
 * Drives a single 20-second exercise step. It loads the exercise data and GIF, then starts a
 * countdown that updates the timer text and progress bar every 100 ms. It leaves for Pause_15 when
 * time runs out or the user skips ahead, and for Pause_7 when the user goes back. Pause, skip and
 * close actions only raise the isPaused and isCanceled flags, which the timer's tick and finish
 * callbacks read before stopping. Spoken cues go through TTSManager and are gated, like the
 * whistle, by the "voz" and "pito" preferences. The inner close dialog can clear the activity
 * stack and open Clase22Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.DialogInfoClases22;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Seconds per step, fixed at 20 in onCreate. Both timers use it in the progress formula.
     */
    private int duration;
    /**
     * Raised by any action that interrupts the step and cleared only by the play button. The tick
     * and finish callbacks both test it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when the step is being left through a skip or the dialog's exit. The play button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Resume point in milliseconds, written only by ticks that run with both flags down.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken after the rest cue when moving forward, either by the skip button or because the
     * countdown ended.
     */
    String ejercicioNext;

    /**
     * The ad banner view. The lifecycle methods below forward resume, pause and destroy to it.
     */
    private AdView mBottomBanner;

    /**
     * Built and shown entirely inside its constructor, and callers drop the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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
                    // Raising isCanceled before leaving keeps the pending timer from calling
                    // onCountdownFinish and opening Pause_15 later.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task with the same
                    // affinity, then opens Clase22Activity.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase22Activity.class));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and raises isPaused before the info dialog opens, so the
                // timer halts on its next tick while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases22(MainActivity7.this);
            }
        });

        // Datos
        ejercicioName = getResources().getString(R.string.trx_19);
        ejercicioDesc = getResources().getString(R.string.trx_19);
        ejercicioGif = "trx_19.gif";
        ejercicioVideo = "IOi_UpRf5a4";
        ejercicioNext = getResources().getString(R.string.trx_10);

        // Cargar la imagen del ejercicio
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_11);


        // Cargar el nombre del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar el GIF del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array. If opening or reading fails, the
            // exception is swallowed and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioex) {
        }

        // Final locals, captured by the anonymous info listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Cargar la imagen de la herramienta necesaria para el ejercicio
        ImageView herramienta = (ImageView) findViewById(R.id.ejer7);
        herramienta.setImageResource(R.drawable.ic_tool_8);


        // Información del ejercicio
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first matters because the countdown would otherwise keep ticking, and
                // could finish, while the detail screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 20. Both timers and the progress divisor depend on this value.
        duration = Integer.parseInt("20");

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner, which is assigned on the line above.
        setUpBottomBanner();

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false, or the new timer's first tick would cancel it at once.
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                // The old timer has normally cancelled itself already on a flagged tick.
                // Cancelling it again leaves only the new timer referenced and running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining. For example, a pause at 12400 ms resumes with 12400
                // ms left and the bar at 12400 / 200 = 62.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pause, skip and close only raise flags. The next tick, within about 100
                        // ms, sees them and cancels this timer. timeRemaining then keeps the last
                        // value written while running.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Without this guard, a timer that hit zero just after a pause would still
                    // open Pause_15.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) { // Si está seleccionada la opción de voz
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    // The resume cue is queued after the new timer has already started.
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops at once, but the countdown runs until its next tick sees isPaused,
                // which is set below.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) { // Si está seleccionada la opción de voz
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags go up before navigating, so neither timer callback can act after
                // Pause_7 has been opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // Si está seleccionada la opción de voz
                    String mensaje = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces a rest followed by the name of the current exercise, which comes
                    // next after Pause_7.
                    ttsManager.initQueue(mensaje + next);

                }
                // Going back leads to Pause_7, the rest screen before this exercise, while going
                // forward leads to Pause_15.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing zero for both animations switches screens without a transition. finish()
                // removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag handling as the back button, so the timer stays silent once Pause_15
                // is started here.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // Si está seleccionada la opción de voz
                    String mensaje = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(mensaje + next);

                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the step in the same way as onBackPressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // ACTION_SEND with text/plain, wrapped in a chooser, so the user picks the
                // receiving app each time.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its filled part shrinks from the opposite
        // end as the value falls from 100 toward 0.
        progressBar.setRotation(180);

        // Añadir contador a la vista
        textView = (TextView) findViewById(R.id.timer);

        // Conteo atrás
        ttsManager = new TTSManager();
        // Initialised before the first timer starts and before any click handler can run, since
        // both need it.
        ttsManager.init(this);
        // The int product 20 * 1000 = 20000 is widened to long for the timer.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While running, 20000 ms shows 20 with progress 20000 / 200 = 100. 7650 ms shows
                // 7 with progress 38, because both divisions truncate.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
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
        // Restarts the GIF whenever the activity becomes visible, including after the share
        // chooser or the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes this screen directly. It opens the exit
        // dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled. It moves to the Pause_15 screen, the
     * same target as the skip-forward button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays before the voice cue is queued, and each follows its own preference,
        // defaulting to on.
        if (sharedPref.getBoolean("pito", true)) { // Si está seleccionada la opción de pito
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) { // Si está seleccionada la opción de voz
            String mensaje = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(mensaje + next);

        }

        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request that lists DEVICE_ID as a test device. The listener's
     * callbacks are empty.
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
        // Cancels the latest timer, since earlier ones were cancelled on resume. No tick or
        // onFinish can then touch views or start Pause_15 after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Test device identifier used only by setUpBottomBanner. As a static constant it is
     * initialised before any instance method runs, whatever its position in the class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
