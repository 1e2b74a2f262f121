/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, then counts down 45 seconds with a numeric label and a progress bar. Every control that
 * interrupts the exercise sets the shared isPaused flag, and the running timer cancels itself on
 * its next tick. The continue button rebuilds the timer from the last stored remaining time. When
 * the countdown ends naturally, or the right arrow is pressed, the screen optionally whistles and
 * speaks the next exercise, then replaces itself with Pause_7. The left arrow replaces it with
 * Pause_6 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * isPaused, isCanceled and timeRemaining are shared by the click listeners and by whichever timer
 * instance is current, all on the main thread; the timer callbacks read the flags, and the buttons
 * write them.
 */
public class MainActivity6 extends AppCompatActivity {
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and is also the divisor
     * that maps remaining milliseconds to progress.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set only when the screen is being left (arrows, exit dialog), so a timer that is still
     * counting never triggers navigation.
     */
    private boolean isCanceled = false;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Last remaining time written by onTick, in milliseconds; continue restarts from this value,
     * so it must be kept current on every live tick.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data read in onCreate and later used for the detail screen and for spoken
     * announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // AdMob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the workout; nothing in this listener resumes it, so the
        // user must press continue afterwards.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(MainActivity6.this);
            }
        });

        ///////////////////////////////////////// RUTINA - INFORMACIÓN POR EJERCICIO /////////////////////////////////////////
        // Titolo
        ejercicioName = getResources().getString(R.string.trx_04);
        //Descripción
        ejercicioDesc = getResources().getString(R.string.trx_04);
        // Gif
        ejercicioGif = "trx_04.gif";
        // Video
        ejercicioVideo = "YydaGr2-88o";
        // Siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.trx_05);

        // Image Ejercicio
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
        // Titulo
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //Grafik
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the view simply shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // The anonymous listener below needs effectively final values, so the fields are copied
        // into locals here.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);
        //DetailActivity
        LinearLayout linearLayout = findViewById(R.id.info);
        // Showing the detail screen pauses the countdown, because the timer keeps running in this
        // activity while another is on top.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from text, so the value 45 becomes a 45-second countdown.
        String time = "45";
        duration = Integer.parseInt(time);

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Button Weiter
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless the workout is paused, so repeated presses while
                // running cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the stored remaining time. If pause came before the first tick
                // stored a value, this is still 0, so the new timer finishes at once and
                // onCountdownFinish runs.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press of continue creates a new timer. The previous timer is cancelled just
                // above, so only one counts down.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Setting isPaused or isCanceled makes a running timer's next tick cancel
                        // it.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration times 10 maps the full run to 0 to 100; with 45
                            // seconds the divisor is 450, so 45000 ms gives 100 and 22500 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacenar el tiempo restante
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

                // The "voz" preference defaults to true, so speech is on unless the user switched
                // it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Button Pause
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here directly; setting isPaused lets its next tick,
                // at most 100 ms later, cancel it while timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        //Button pause_left
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer neither updates the screen nor runs
                // onCountdownFinish after this activity has finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }

                // The transition animation is turned off and this activity is finished, so Pause_6
                // replaces this screen in the back stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Button pause_right
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead like a natural finish, but without the whistle and without resetting
                // the progress bar.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, and then the workout is paused; choosing to stay in the
                // dialog leaves it paused.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser, and it also pauses the countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ////////////////////////////////////////////////////////// PROGRESS Y TIMER //////////////////////////////////////////////////////////////////////////////////////
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so its fill appears from the opposite side as
        // the progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //TTs
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Configurar el temporizador y el progreso
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer may still reach its end, so this guard keeps it from
                // moving to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the GIF animates again even when the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it shows the exit confirmation and
        // pauses the workout.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ////////////////////////////////////////////////////////////////////////////// MÉTODOS TIMER //////////////////////////////////////////////////////////////////////////////
    private void onCountdownFinish() {
        // Código a ejecutar cuando la cuenta regresiva termina
        progressBar.setProgress(0);

        // The "pito" preference also defaults to true and controls the whistle sound.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }

        // Finishing here keeps this exercise out of the back stack once Pause_7 is shown.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //////////////////////////////////////////////////////////// AdMob BOTTOM //////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner() {
        // Builds the ad request with the DEVICE_ID constant added as a test device, loads it into
        // the bottom banner, and attaches a listener whose callbacks do nothing.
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
        // The null checks guard the banner lifecycle calls; they forward the activity's pause and
        // resume to the ad view.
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
        // Cancelling here stops a timer that is still live from calling onCountdownFinish, and
        // from starting Pause_7, after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //////////////////////////////////////////////////////////////////////////// DIALOG CERRAR RUTINA ///////////////////////////////////////////////////////////////////////////
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation in its constructor, so creating an instance is
         * enough to show it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title feature must be requested before setContentView, or the window rejects the
            // request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets only the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Marks the workout as cancelled, clears every activity in this task with
            // finishAffinity, and then opens the Clase5Nivel3Entreno1 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
                }
            });

            // Only dismisses the dialog; isPaused stays true, so the countdown resumes only when
            // the continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
