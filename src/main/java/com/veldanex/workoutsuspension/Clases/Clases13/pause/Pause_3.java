/*
 * Runs a 40-second preparation countdown before one exercise of a class, showing that exercise's
 * title and animated GIF with a progress bar and a seconds counter. A single CountDownTimer is
 * checked against two shared flags, isPaused and isCanceled, which the pause, info, share, close
 * and back actions set. Only Continue clears them and starts a new timer from the last remaining
 * time. When a countdown finishes, a whistle and spoken exercise name can play, depending on
 * stored preferences. The screen then opens MainActivity3 and clears the task. The side arrows
 * jump to the neighbouring exercise screens at once.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every handler and both timer callbacks run on the main thread and share the fields below, so a
 * flag set by a click is seen on the next timer tick.
 */
public class Pause_3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised in onCreate before any timer or click can queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It is used both to build the first timer and as the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    /**
     * True after any action that should stop the countdown without leaving the screen. Only
     * Continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a still-running timer neither updates views nor
     * navigates in onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused. Continue reads it to start a fresh
     * timer, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    /**
     * Labels and asset names for the exercise shown here, plus the previous exercise's name that
     * the left arrow speaks.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The portrait lock set just above means a rotation does not recreate the activity and
        // restart the countdown.
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = this.getResources().getString(R.string.z41);
        ejercicioName = this.getResources().getString(R.string.z42);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z42);
        ejercicioGif = "z42.gif";
        ejercicioVideo = "KM56YRZ-RJ8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened, the exception is swallowed and the rest of the screen still sets up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClases = findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_13);

        // Final copies let the anonymous click listener below pass the same four values as extras
        // to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the exercise details pauses the countdown first, so time does not run out while
        // the detail screen is in front.
        LinearLayout info_ = findViewById(R.id.info);
        info_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Holds the "pito" and "voz" switches, both read with a default of true, so sound and
        // voice are on unless a stored value turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so every run of this screen counts down 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it fills and drains from the opposite side to its default
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms. This is int arithmetic, which fits easily at this size.
        final long durationInMillis = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13NoEquip(Pause_3.this);
            }
        });

        // Ticks every 100 ms. Each tick either stops the timer because a flag is set or refreshes
        // the counter, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the flag is read on the next tick and at
                // the start of onFinish, so up to 100 ms may pass before it cancels itself.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 39950 ms left shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400, giving a share of the full 40 s: 40000 / 400
                    // = 100, 20000 / 400 = 50, 399 / 400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on each running tick so that a later Continue resumes from here
                    // instead of from 40 s.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // The whistle and voice run before navigating. The voice reads this screen's
                // exercise name, which is the one MainActivity3 shows next.
                if (sharedPref.getBoolean("pito", true)) {
                    // Reproducir sonido
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir la voz
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the others in its task, leaving
                // MainActivity3 as the screen the user is on.
                startActivity(new Intent(Pause_3.this, MainActivity3.class));
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses the countdown. Leaving happens only if the
                // dialog's exit button is chosen.
                new DialogCerrarRutina(Pause_3.this);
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
                // Pausing first keeps the countdown from finishing while the share chooser is
                // open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir la voz
                    String voice = String.valueOf(getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(voice);
                }

                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Obtener el tiempo restante
                long timeRemaining = Pause_3.this.timeRemaining;


                // Stops the previous timer if it has not yet cancelled itself on a tick, so two
                // timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voice = ejercicioName;
                            ttsManager.initQueue(voice);
                        }

                        progressBar.setProgress(0);

                        startActivity(new Intent(Pause_3.this, MainActivity3.class));
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag is enough to stop counting, because the running timer cancels
                // itself on its next tick and its onFinish returns early.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir la voz
                    String voice = String.valueOf(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(voice);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer stops. finish closes only this screen,
                // unlike the finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir la voz
                    String voice = ejercicio0Name;
                    ttsManager.initQueue(voice);
                }

                startActivity(new Intent(Pause_3.this, MainActivity2.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the remaining preparation time and goes straight to MainActivity3,
                // speaking this exercise's name just as a finished countdown would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir la voz
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }

                startActivity(new Intent(Pause_3.this, MainActivity3.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, including the first time after onCreate,
        // whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads one banner request and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  // Specific to device
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume adView
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause adView
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks and onFinish from reaching views or starting activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy adView
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its buttons can set isCanceled and finish the enclosing activity. The
     * constructor builds and shows the dialog, and the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back closes only the dialog, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing makes any timer still running ignore its
                    // remaining ticks and skip navigation in onFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                }
            });

            // Dismissing does not clear isPaused, so the countdown stays stopped until the
            // Continue control on the screen is pressed.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
