/*
 * Runs a 10-second rest screen before MainActivity2. It shows the coming exercise's name and
 * looping GIF, and counts down with a progress bar and a seconds label. When the count ends it
 * whistles, speaks the exercise name and opens MainActivity2. The flags isPaused and isCanceled
 * are shared by every button and by each timer instance. The buttons halt the count by setting
 * flags: the running timer sees a flag on its next tick, cancels itself, and its onFinish does
 * nothing. Resuming builds a fresh timer from timeRemaining, the last value a tick stored.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or halts the rest and by the back key. Cleared only by the
     * continue button. Both timers read it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or the dialog's exit). It keeps a running
     * timer from advancing to the next screen after that navigation has already started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first tick,
     * and the continue button restarts the count from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as the device to treat as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Name spoken when the left button returns to MainActivity1. ejercicioName is the one shown
     * here and spoken on the way forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog halts both the GIF and the countdown. Nothing in the
                // dialog call resumes them, so the continue button has to be pressed afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno10(Pause_2.this);
            }
        });

        // These fields describe the exercise that follows this rest. They fill the title, the GIF,
        // the detail screen's extras and the spoken announcement.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory before it is handed to the view. If opening or
        // reading fails, the view stays blank and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer2 indicator red. Pause_4 tints ejer4 instead, and no other indicator is
        // touched here.
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local copies are what the click listener below puts into the detail screen's
        // extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads these four extras under the keys titulo, desc, gif and
                // video.
                Intent infoIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                infoIntent.putExtra("titulo", titulo1);
                infoIntent.putExtra("desc", desc1);
                infoIntent.putExtra("gif", gif1);
                infoIntent.putExtra("video", video1);
                startActivity(infoIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Holds the two switches read here: pito for the whistle and voz for spoken prompts. Each
        // defaults to true when it has never been stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. It sets both the timer length and the divisor that turns
        // milliseconds into a 0–100 progress value.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10, the timer runs for 10 * 1000 = 10000 ms.
        long pauseTime = duration * 1000;

        // Ticks every 100 ms. Each tick either updates the display or, once a flag is set, stops
        // this timer for good.
        countDownTimer = new CountDownTimer(pauseTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 9950 ms shows "9" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, so the bar shows the percentage of the rest
                    // still left. For example, 10000 ms gives 100 and 4300 ms gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // A halted timer is never restarted. The continue button replaces it with a
                    // new one built from timeRemaining.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Keeps a halted or abandoned screen from opening the next workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(nextEx);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task. The left
                // and right buttons only call finish.
                finishAffinity();
            }
        }.start();

        ImageView buttoncerrar = findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and halts the rest. Dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing halts the countdown before the chooser opens, so the rest does not run
                // out in the background.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar_en = findViewById(R.id.continuar);
        continuar_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the rest is halted, which keeps a second timer from starting
                // beside the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer finish normally.
                isCanceled = false;

                // The count resumes from the last recorded tick. For example, if the last tick
                // stored 6200 ms, the new timer runs 6200 ms and the bar restarts at 62.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before its reference is replaced, so only one
                    // timer can reach onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, applied to the remaining
                // milliseconds.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextEx = ejercicioName;
                            ttsManager.initQueue(nextEx);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the GIF and flags the pause. The timer stops on its next tick and the
                // voice says the pause prompt if voz is on.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer stop at its next tick and skip
                // onFinish, so it cannot open MainActivity2 after this jump back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise of the screen being returned to, not the one shown
                    // here.
                    String nextEx = ejercicio0Name;
                    ttsManager.initQueue(nextEx);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView pas = findViewById(R.id.right);
        pas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the rest. The same flags stop the timer, and MainActivity2
                // opens at once with the exercise name announced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(nextEx);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, for example when returning from
        // the detail screen. This does not restart the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly. It shows the exit confirmation and halts the rest,
        // like the close button.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation built on a plain Dialog. Only its exit button changes screen state; the
     * other two just dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, and like its close buttons
            // this leaves the rest halted.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing leaves isPaused set, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as abandoned so the timer cannot advance, then returns to
                    // the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno10.class));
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

    //Banner de google admob
    private void setUpBottomBanner() {
        // Builds the request for the bottom banner and starts loading it.
        AdRequest adRequestBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottomBanner);

        // Both ad callbacks are empty, so load and close events change nothing here.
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
        // The banner is paused and resumed with the activity; the null check covers a banner that
        // was never found.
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
        // Cancelling here stops any timer still running, so no later finish can open MainActivity2
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
