/*
 * Runs one timed exercise step of a suspension-training routine. It shows the exercise title and
 * an animated GIF from assets, counts down a fixed 35 seconds with a text counter and a progress
 * bar, and then moves on to a rest screen. Pausing works through the shared isPaused and
 * isCanceled flags: the button handlers set them, and the running timer checks them on each tick
 * and cancels itself once either is true. Resuming builds a fresh timer from timeRemaining, the
 * last count the old timer recorded. Voice and whistle cues follow the "voz" and "pito"
 * preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to the ad request as a test device, so that device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created near the end of onCreate, after the button listeners are attached, which only use it
     * once clicked.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; both the total milliseconds and the progress divisor are derived
     * from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every handler that interrupts the exercise; the timer's onTick checks it and cancels
     * itself, so pausing takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the step is being left. It is cleared only by the continue button, and it stops
     * onFinish from opening the rest screen.
     */
    private boolean isCanceled = false;
    /**
     * Updated only inside onTick, so it holds the last millisecond count seen before a pause and
     * is where a resumed timer starts.
     */
    private long timeRemaining = 0;  // variable para almacenar el tiempo restante
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Read by the right arrow and by onCountdownFinish to announce the next exercise.
     */
    String ejercicioNext;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown; nothing here resumes it,
        // so the user goes through the continue button afterwards.
        ImageView btn = (ImageView) findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(MainActivity6.this);
            }
        });

        //Entreno
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // The GIF name is an asset path read below, while the video value is passed unchanged to
        // the detail screen.
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageId = (ImageView) findViewById(R.id.image);
        imageId.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset can't be read, the IOException is swallowed, the view gets no animation
            // and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // finals for access from inner class
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView mybutton = (ImageView) findViewById(R.id.ejer6);
        mybutton.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF name and video value under
                // the keys "titulo", "desc", "gif" and "video"; the countdown stays paused on
                // return.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // shared preferences for the voice and whistle settings; exercise duration is fixed at 35 seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultTimer = "35";
        // "35" parses to a duration of 35, so totalMillis below becomes 35000.
        duration = Integer.parseInt(defaultTimer);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before setUpBottomBanner, which loads an ad into it.
        setUpBottomBanner();

        ImageView botonCont = (ImageView) findViewById(R.id.continuar);
        botonCont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignoring taps while running avoids starting a second timer over one that is
                // still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer only cancels itself on its next tick, so it may still be held here
                // and is cancelled before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear una nueva instancia de CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds left, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so 35000 ms gives progress 100, 17500 ms gives
                            // 50 and 0 ms gives 0; the bar stays a percentage of the full 35
                            // seconds even after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;  // almacenar el tiempo restante
                        } else {
                            cancel();  // cancelar el CountDownTimer si la actividad se pausa o cancela
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or cancel does nothing, so
                        // only an uninterrupted countdown opens the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The continue cue is spoken only after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
            }
        });

        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and speaks the pause cue; the countdown itself stops when the
                // timer next ticks and sees isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
                isPaused = true;
            }
        });

        ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving stops the timer on its next tick and keeps
                // onFinish from also opening a rest screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    // The cue is the pause phrase with this exercise's name appended, while the
                    // right arrow and onCountdownFinish append ejercicioNext instead.
                    frase = frase + ejercicioName;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Passing zero animations makes the switch to the rest screen instant, and finish
                // removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView botonRight = (ImageView) findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    frase = frase + ejercicioNext;
                    ttsManager.initQueue(frase);
                }
                // Pause_7 is the same screen onCountdownFinish opens, so skipping ahead and
                // letting the timer end land in the same place.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //menu cerrar edicion
        ImageView botonCerrar = (ImageView) findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView botonCompartir = (ImageView) findViewById(R.id.buttonShare);
        botonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the step like the other interruptions and sends a plain-text
                // store link through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // progressbar at 180 from left to right
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // ttsManager is assigned only here, after all click listeners exist, and the speaking
        // handlers rely on it being set by the time they run.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // total time for the timer in milliseconds, from the duration in seconds
        long totalMillis = duration * 1000;
        // countdown from 100% to 0%
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the timer built by the continue button.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // almacenar el tiempo restante
                } else {
                    cancel();  // cancelar el CountDownTimer si la actividad se pausa o cancela
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Starting here means the countdown begins as soon as the activity is created, without
        // waiting for onStart.
        countDownTimer.start();
    }

    // Reanudar el GIF cuando la actividad vuelve a ser visible y pausarlo cuando deja de serlo
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the GIF animates even while isPaused is still
        // true; the countdown does not resume until the continue button is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses, instead of leaving the step at once.
        new MainActivity6.DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows a dialog with a transparent background; the close icon and the continue
         * button only dismiss it, which leaves the step paused.
         */
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            //to hide default background of dialog
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrarY = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalirY = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrarY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalirY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer's onFinish from opening a rest screen while the
                    // activities are being closed.
                    isCanceled = true;
                    // close activity completely
                    dialog.dismiss();
                    // finishAffinity closes this task's activities before the routine screen is
                    // started.
                    finishAffinity();
                    //take me to main screen
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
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
     * Reached only from onFinish of an uninterrupted timer. It empties the bar, plays the whistle
     * if "pito" is on, speaks the next exercise's name if "voz" is on, and opens Pause_7 without a
     * transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String frase = getResources().getString(R.string.pausa);
            frase = frase + ejercicioNext;
            ttsManager.initQueue(frase);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //-------------------------------------------------------------BANNER--------------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener's callbacks are empty, so loading or closing an ad changes nothing else on
        // screen.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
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
        // Cancelling the held timer stops its callbacks from touching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
