/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title, a GIF loaded
 * from assets and a 40-second countdown with a progress bar and optional spoken cues, then opens a
 * rest screen. A single CountDownTimer drives the display, and the shared flags isPaused and
 * isCanceled decide whether each tick and the finish callback may act. Pausing works by letting
 * the running timer cancel itself on its next tick. Resuming builds a new timer from the last
 * remaining time a tick recorded. The arrows, the countdown end and the close dialog each leave
 * the screen, while the lifecycle methods only start and stop the GIF and the banner ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Default preferences; the "voz" key switches the spoken cues and "pito" switches the whistle,
     * and both count as on when never set.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Filled in onCreate; ejercicioName is announced by the left arrow, and ejercicioNext is
     * announced by the right arrow and at the end of the countdown.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Countdown length in seconds; it is also the divisor that turns the remaining milliseconds
     * into a 0–100 progress value.
     */
    private int duration;
    /**
     * Checked on every tick, so setting it stops the running timer within about 100 ms without a
     * direct cancel call; the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so a tick or a finish that is still pending neither
     * updates the views nor opens a second rest screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, used as the start value when the countdown is
     * resumed; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /** TTS manager */
    private TTSManager ttsManager = null;
    /**  Bottom Banner Ad */
    private AdView mBottomBanner;
    /**  Constant DEVIDE_ID for device that runs the app. This is used to utilize test ads */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //boton_info
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; the user resumes it with the continue
        // button.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(MainActivity12.this);
            }
        });

        // The exercise content is fixed here rather than read from the Intent, so this activity
        // always shows the same exercise.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset is ignored; the screen then runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Copies into locals so that the click listener below can capture them.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and passes the title, description, GIF
        // asset name and video value as extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer below runs for 40000 ms.
        duration = Integer.parseInt("40");

        //banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //boton_continuar
        ImageView boton_continuar = findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer alongside
                // one that is running.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time. For example, a pause at 23400 ms
                // starts a new 23400 ms timer, and its first tick shows 23 and a progress of 58.
                long timeRemaining = MainActivity12.this.timeRemaining;
                // Any earlier timer is cancelled before it is replaced.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused) {
                            cancel();
                            return;
                        }
                        if (isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps the remaining time to percent: duration * 10 is 400, so 40000 ms
                        // gives 100, 20000 ms gives 50 and 399 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        MainActivity12.this.timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // The spoken cue is queued after the timer starts, so the countdown does not wait
                // for speech.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    String tts_text = text;
                    ttsManager.initQueue(tts_text);
                }
            }
        });

        //boton_pausa
        ImageView boton_pausa = findViewById(R.id.pausa);
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the timer cancels itself on its next tick and keeps
                // its last remaining time for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    String tts_text = text;
                    ttsManager.initQueue(tts_text);
                }
                isPaused = true;
            }
        });


        ImageView botonLeft = findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener contador y descanso
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The label string and the current exercise name are joined with no separator.
                    String tts_text = text + ejercicioName;
                    ttsManager.initQueue(tts_text);
                }
                // Play the new activity
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so Back on the rest screen does
                // not return here.
                finish();
            }
        });

        ImageView botonRight = findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener contador y descanso
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Announces the following exercise, as onCountdownFinish does.
                    String tts_text = text + ejercicioNext;
                    ttsManager.initQueue(tts_text);
                }
                // Play the new activity
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView boton_cerrar_rutina = findViewById(R.id.buttonClose);
        boton_cerrar_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows over a paused countdown; dismissing it leaves the step paused
                // until continue is pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // These views are looked up only after the listeners are set, but before any timer starts,
        // so every tick finds them assigned.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts and before any click can reach
        // the cue code that uses it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);

        // 40 * 1000 gives 40000 ms; the tick interval of 100 ms makes the displayed seconds and
        // the progress value update about ten times a second.
        long duracion = duration * 1000;
        timer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused) {
                    cancel();
                    return;
                }
                if (isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // When the user has already paused or left, the end of the countdown does nothing,
                // so only one rest screen is ever started from here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even if the countdown
        // itself is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Dialog Cerrar_Rutina
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the countdown and asks for confirmation through
        // the close dialog.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog cerrar_rutina = new Dialog(context);
            cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrar_rutina.setCancelable(true);
            cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrar_rutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cerrar_rutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cerrar_rutina.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrar_rutina.dismiss();
                }
            });
            // Exit marks the step as cancelled and then clears the task's activities before
            // opening Clase6Nivel2Entreno1, so the workout sequence cannot be returned to with
            // Back.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    cerrar_rutina.dismiss();
                    finishAffinity();
                    // Play the new activity
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno1.class));
                }
            });
            // The close icon and the continue button both only dismiss the dialog; neither resumes
            // the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrar_rutina.dismiss();
                }
            });
            cerrar_rutina.show();
        }
    }

    /**
     * Runs only from a timer finish that was not paused or cancelled; it zeroes the bar, plays the
     * whistle and speaks the next exercise when each is enabled, then replaces this screen with
     * Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String tts_text = text + ejercicioNext;
            ttsManager.initQueue(tts_text);
        }
        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////Setting up Bottom Banner/////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the ad have no effect on the
        // workout.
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
        //Resume Bottom Banner ad
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity, but the countdown is unaffected
            // by these callbacks.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        //Pause the Bottom Banner ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no callback runs against the views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        //Destroy the Bottom Banner ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
