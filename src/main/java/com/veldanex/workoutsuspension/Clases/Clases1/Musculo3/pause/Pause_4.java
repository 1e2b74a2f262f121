/*
 * Runs a 40-second rest countdown and then opens MainActivity4. The arrows jump back to
 * MainActivity3 or forward to MainActivity4. onCreate builds the screen, wires each control and
 * starts currentTimer. Every handler coordinates through the shared isPaused and isCanceled flags
 * and timeRemaining. A timer that sees a flag cancels itself on its next tick, so resuming always
 * means creating a new timer for timeRemaining and storing it in currentTimer, which onDestroy
 * cancels. The "pito" preference enables the whistle and "voz" enables speech, and both default to
 * on.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. It counts down, then opens MainActivity4. The arrows
 * move to MainActivity3 or MainActivity4.
 */
public class Pause_4 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It gives 40000 ms for the timer and the divisor 400 for progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Raised by the detail, info, close, share, pause, back and arrow handlers, and lowered only
     * by the continue button. Ticks that see it cancel their timer.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving for another exercise or exiting the routine. It blocks both ticks and
     * onFinish, and only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * The timer that is counting now. Each continue replaces it, so cancellation always reaches
     * the newest timer.
     */
    private CountDownTimer currentTimer;

    /**
     * Restarts the animation when the screen becomes visible again. The countdown itself stays
     * paused if isPaused is set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Previous exercise's name, spoken by the back arrow. The other four fields describe this
     * screen's exercise and are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Time left at the last tick that ran while unpaused. It starts at 0 and only ticks update it.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z06);
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory. If opening it fails, the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
            ;
        }

        // Tints this exercise's icon red to mark its position in the exercise row.
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video  = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        // Pauses before opening the detail screen. After returning, the count resumes only through
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        AdView bottomBanner = findViewById(R.id.av_bottom_banner);
        mBottomBanner = bottomBanner;
        setUpBottomBanner();

        TextView textViewPreparate = findViewById(R.id.textPausa);
        textViewPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Constant rest time, so the timer below starts at 40 × 1000 = 40000 ms.
        String dura = "40";
        duration = Integer.parseInt(dura);

        progressBar = findViewById(R.id.progressBar);
        // Flips the bar half a turn, so the filled part is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Set up before any timer or button can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duracionEnMilis = 1000 * duration;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM3NoEquip(Pause_4.this);
            }
        });

        // Counts down in 100 ms steps. onTick refreshes the number and the bar, or cancels this
        // timer once either flag is set.
        currentTimer = new CountDownTimer(duracionEnMilis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Scales the remaining milliseconds to 0–100. For example, 40000 / 400 = 100
                    // at the start and 10000 / 400 = 25 with ten seconds left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Leaves timeRemaining at the last unpaused value for continue to use.
                    cancel();
                }
            }

            public void onFinish() {
                // Keeps the screen from advancing if a flag was raised during the final tick.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Advances to the workout. finishAffinity also closes the activities below this
                // one in the task that share its affinity.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        currentTimer.start();

        //ir menu
        ImageView cerrar = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses. Only exiting from the dialog leaves the pause state
        // behind.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView compartir = findViewById(R.id.buttonShare);

        // Pauses before the share chooser opens, so the countdown waits behind it.
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        // Clears both flags, cancels the current timer and starts a new one for timeRemaining. A
        // fresh timer is needed because a paused one has already cancelled itself. If no tick has
        // run yet, timeRemaining is still 0.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (currentTimer != null) {
                    currentTimer.cancel();
                }
                long markingsDurationInMillis = timeRemaining;
                // Repeats the first timer's logic. Progress still divides by the full 40 s, so
                // resuming at 30000 ms shows 30000 / 400 = 75.
                CountDownTimer countDownTimer = new CountDownTimer(markingsDurationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // Kept so that the next continue, and onDestroy, cancel this timer.
                currentTimer = countDownTimer;
                countDownTimer.start();
                currentTimer = countDownTimer;
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        // Only raises the flag and stops the GIF. The timer stops itself on its next tick, and
        // timeRemaining keeps the value continue resumes from.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView previo = findViewById(R.id.left);
        // Raises both flags so the running timer neither ticks again nor opens MainActivity4 from
        // onFinish. It then announces the previous exercise and opens MainActivity3.
        previo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ir a siguiente
        ImageView siguiente = findViewById(R.id.right);
        // Ends the rest early by opening MainActivity4 right away. finish() closes only this
        // screen.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Back shows the exit dialog and pauses instead of leaving.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the exit dialog, and callers discard the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing, whether by close or by continue, leaves the countdown paused until the
            // screen's continue button is used.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Cancels the countdown so that no late tick or finish acts, closes this screen and
            // opens Clase1ActivityMusculo1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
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

    //publicidad
    private AdView mBottomBanner;
    // Test device, so that no real ads are served on it while testing.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Requires mBottomBanner to be assigned, which onCreate does just before calling this. Both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Call the function loadAd on the object bottomBanner by rebuilding the adRequest thanks to builder.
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

    // Resume, pause, and destroy the AdView upon the corresponding Activity callbacks.
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the newest timer, so no callback runs after the screen is destroyed.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
