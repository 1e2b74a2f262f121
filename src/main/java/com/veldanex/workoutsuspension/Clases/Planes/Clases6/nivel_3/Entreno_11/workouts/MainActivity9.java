/*
 * Shows one timed exercise: a title, a GIF read from assets, and a 40-second countdown drawn on a
 * seconds label and a progress bar. Buttons pause and resume it, or skip back to Pause_9 or
 * forward to Pause_10. State is shared through isPaused, isCanceled and timeRemaining: setting
 * either flag makes the running timer cancel itself on its next tick, timeRemaining keeps the last
 * drawn value, and resume builds a new timer from it. When the timer reaches zero unpaused,
 * onCountdownFinish optionally whistles and speaks, then moves to Pause_10. A bottom ad banner is
 * tied to the lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    
    /**
     * Set by every button that covers or leaves the screen. Only the continue button clears it,
     * and only when it was already set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by skip or exit. Like isPaused, it blocks onCountdownFinish even if the
     * timer still runs out.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last drawn tick. It stays 0 until the first drawn tick, so resuming
     * before then builds a zero-length timer.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken on a forward skip and when the countdown finishes.
     */
    String ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Seconds for the countdown, 40. It is also the progress divisor base, so it must be nonzero
     * when ticks run.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    
    /**
     * Listeners are attached before ttsManager, progressBar and textView are assigned later in
     * this method. They only run after onCreate returns, so those fields are set by then. The
     * initial timer starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoRutina = findViewById(R.id.buttonInfoClases);
        btnInfoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called and the instance is discarded; the countdown
                // stops on its next tick because isPaused is set.
                new DialogInfoClases6Nivel3Entreno11(MainActivity9.this);
            }
        });

        // The GIF name must match a file in assets. The video value is only forwarded to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        
        TextView mTitulo = findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // On IOException the GIF stays empty, nothing is reported and the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // These locals are never reassigned, so the detail listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);

        // Pauses the countdown, then opens the detail screen with the keys "titulo", "desc", "gif"
        // and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btcontinuar = findViewById(R.id.continuar);
        // Returns early unless paused, so a running timer is never doubled. Otherwise it cancels
        // the old timer and resumes from timeRemaining. For example, 12,050 ms left shows 12 on
        // the label and progress 12050 / 400 = 30.
        btcontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick after a pause or skip cancels the timer instead of drawing, which
                        // leaves timeRemaining at the last drawn value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 (400) maps 40,000 ms to 100 and 10,000 ms
                            // to 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or canceled must not navigate away.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference, default true, gates every spoken prompt here.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView btpause = findViewById(R.id.pausa);
        btpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled directly; it stops at its next tick once isPaused is
                // set, freezing the label and bar.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onFinish does nothing. It speaks
                // "pausa" joined to the current exercise's name, opens Pause_9 without animation
                // and finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String exer = ejercicioName;
                    ttsManager.initQueue(pausa + exer);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the next exercise and opens Pause_10, the same target
                // onCountdownFinish uses.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String exer = ejercicioNext;
                    ttsManager.initQueue(next + exer);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the countdown pauses behind
                // it.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView send = findViewById(R.id.buttonShare);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the share chooser with a plain-text link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
     
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill recedes from the opposite side as progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Runs 40 × 1000 = 40,000 ms with a 100 ms interval argument. Its logic mirrors the resume
        // timer in the continue handler, and both must stay in step.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every onStart even when paused; the countdown is not resumed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed is not called, so the back key opens the exit dialog and pauses instead
     * of leaving.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Only reached from onFinish when neither flag is set. It zeroes the bar, whistles if "pito"
     * is set (default true), speaks "pausa" plus the next name if "voz" is set, then opens
     * Pause_10 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String exer = ejercicioNext;
            ttsManager.initQueue(pausa + exer);
        }
        Intent intent2 = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with DEVICE_ID marked as a test device; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request for ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Replace with your testing device id.
                .build();
        mBottomBanner.loadAd(adRequest);

        // Start listening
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
        // Cancelling here keeps a running timer from firing against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog in its constructor; the wrapper keeps no state. The close
     * and continue buttons only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button exit = dialog.findViewById(R.id.buttonSalir);
            final Button cont = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so a pending timer cannot trigger onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task, then opens
                    // Clase6Nivel3Entreno11 from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
