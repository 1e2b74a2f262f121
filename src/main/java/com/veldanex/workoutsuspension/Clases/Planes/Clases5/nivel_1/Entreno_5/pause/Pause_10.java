/*
 * Runs a 60-second rest screen before the next exercise of this training, showing that exercise's
 * title and looping GIF, plus a countdown as seconds and as a draining progress bar. Every
 * listener and both timers share the isPaused, isCanceled and timeRemaining fields. Pausing only
 * sets a flag, and the running timer cancels itself on its next tick. The continue button then
 * builds a fresh timer from timeRemaining. A countdown that ends unpaused plays the whistle and
 * speaks the exercise name, each when its preference is on, then opens MainActivity10 and calls
 * finishAffinity. The arrows jump to MainActivity9 or MainActivity10 at once, and the close dialog
 * can return to Clase5Nivel1Entreno5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest period; onCreate wires every control, and the anonymous listeners and
 * timers read and write the fields below instead of passing state between themselves.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * Registered as a test device on each banner ad request built in setUpBottomBanner; nothing
     * else reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is the name spoken when the left arrow goes back; the other four describe the
     * exercise shown on this screen and passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Rest length in seconds, set to 60 in onCreate; it gives the first timer's length and the
     * progress divisor used by every timer, including resumed ones.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, detail, share, close and back, and cleared only by the continue button;
     * each tick and each onFinish checks it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the dialog's exit button, so a live timer neither ticks
     * on nor navigates; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, used as the length of the timer continue
     * creates; it stays 0 until the first tick runs.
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
                // Only the flag is set here; the countdown stops on its next tick and restarts
                // only through the continue button, not when the info dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno5(Pause_10.this);
            }
        });

        // ejercicio0Name comes from z32 while the shown exercise is z64; the left arrow announces
        // the former and the finish and right arrow announce the latter.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole GIF asset into memory; if opening or reading fails, the exception is
            // swallowed and the view simply shows no animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in colorRojo, so ejer10 stands out from
        // the other exercise indicators.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClases = findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);
        // Final copies are captured by the anonymous click listener below and sent as extras to
        // DetailActivityClases.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens on top of this one, which stays paused behind it until
                // continue is pressed.
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the pito and voz switches; each event reads them when it fires,
        // with true as the default, so a changed setting takes effect without restarting.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String entreno = "60";
        duration = Integer.parseInt(entreno);

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored while its progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be initialised with this activity before any of the initQueue calls made by the
        // timer and buttons.
        ttsManager.init(this);

        // 60 seconds times 1000L gives 60000 ms for the first timer.
        final long durationMillis = duration * 1000L;

        // Counts down durationMillis with 100 ms given as the tick step; the same body is repeated
        // in the timer that continue builds.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59 and anything under 1000 ms
                    // shows 0.
                    long sec = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(sec));

                    // The divisor is 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // under 600 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that finds the screen paused or left stops this timer; timeRemaining
                    // keeps the value from the last running tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Without this guard, a timer that ends while paused or after leaving would still
                // whistle and open the next exercise.
                if (isPaused || isCanceled) return;
                SharedPreferences preferences = sharedPref;
                boolean pito = preferences.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                SharedPreferences preferences2 = sharedPref;
                boolean voz = preferences2.getBoolean("voz", true);
                if (voz) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation, and finishAffinity
                // then closes this activity together with those below it in the task.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown paused; its close and continue buttons
                // only dismiss it, so the timer stays stopped.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page address as plain text through the system chooser;
                // the countdown stays paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause; it speaks the sn_weiter cue when voz is on,
                // then restarts the GIF and clears both flags.
                if (!isPaused) return;
                SharedPreferences preferences = sharedPref;
                boolean voz = preferences.getBoolean("voz", true);
                if (voz) {
                    String aviso = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(aviso);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long time = timeRemaining;
                // The old timer is cancelled before the field is replaced, so no earlier timer
                // keeps its callbacks pending.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long sec = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(sec));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same completion steps as the first timer: optional whistle, optional
                        // spoken name, empty bar, then MainActivity10.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing needs no timer call, because the next tick sees the flag and cancels the
                // timer; the sn_pause cue is spoken when voz is on.
                isPaused = true;

                SharedPreferences preferences = sharedPref;
                boolean voz = preferences.getBoolean("voz", true);
                if (voz) {
                    String aviso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(aviso);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cannot tick on or open MainActivity10
                // after this jump back to MainActivity9.
                isCanceled = true;

                SharedPreferences preferences = sharedPref;
                boolean voz = preferences.getBoolean("voz", true);
                if (voz) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only finish() is used here, so the activities below this one stay in the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest: it stops the timer through the flags, announces the shown
                // exercise and opens MainActivity10 at once.
                isCanceled = true;

                SharedPreferences preferences = sharedPref;
                boolean voz = preferences.getBoolean("voz", true);
                if (voz) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible again, even while the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses rather than leaving the screen directly.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(Pause_10.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // The null checks cover lifecycle calls that arrive before onCreate has assigned the
        // banner.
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
        // Cancelling here stops a live timer from opening the next exercise after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * All work happens in the constructor, which builds and shows the dialog; callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside touch, which leaves the
            // countdown paused, just as its close and continue buttons do.
            dialog.setCancelable(true);

            // The transparent window background lets the shape drawn by the dialog layout show
            // without the default frame.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the paused timer from ever finishing, even though
                    // continue can no longer be pressed once the screen closes.
                    isCanceled = true;
                    // The dialog is dismissed before this activity finishes.
                    dialog.dismiss();
                    finish();

                    // getApplicationContext() starts the plan screen, so the launch does not
                    // depend on the activity finished just above.
                    Intent showMain = new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class);
                    startActivity(showMain);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes only the dialog; the workout stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
