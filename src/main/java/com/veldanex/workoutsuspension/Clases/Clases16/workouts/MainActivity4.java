/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and looping
 * GIF, counts down a fixed duration with a number and a progress bar, and moves to Pause_5 when
 * the countdown ends. Pausing works through the shared isPaused and isCanceled flags, which the
 * timer reads on every tick. When a flag is set, the running timer cancels itself and keeps the
 * last remaining time in timeRemaining; the resume button then builds a fresh timer from that
 * value. The arrow buttons leave early for Pause_4 or Pause_5, and the close dialog returns to
 * Clase16Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases16.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each navigation path (arrows, countdown end, close dialog) starts the next screen and then calls
 * finish(), so this screen is not left on the back stack.
 */
public class MainActivity4 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops the workout; the timer only cancels on its next tick, so up
     * to 100 ms of countdown can pass after a pause.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left, not just paused, so a late onFinish never starts a
     * second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Updated only while ticking unpaused; it is the start value for the timer the resume button
     * builds.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioGif, ejercicioNext, ejercicioName, ejercicioDesc, ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress scale, so changing it changes both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The title and the next exercise's name are read from string resources and are also used
        // in the spoken prompts.
        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ejercicioNext = getResources().getString(R.string.z63);

        // The shared layout has slots for exercises 11 to 15, which this screen hides.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        ImageView imageClases = findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_16);

        TextView ejercicioN = findViewById(R.id.titulo);
        ejercicioN.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset can't be read, the exception is ignored and the screen goes on without
        // the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so the exercise doesn't run on
        // while the user reads about it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
        }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed 40 seconds. sharedPref is used only for the "voz" and "pito"
        // switches.
        String pref="40";
        duration = Integer.parseInt(pref);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF before showing the info dialog. Resuming is left to the
        // resume button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases16NoEquip dialog = new DialogInfoClases16NoEquip(MainActivity4.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so pressing resume while the timer runs cannot start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one is made, so two timers never update
                // the same views.
                long timeToRemaining = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeToRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer. With duration 40 the divisor is
                            // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int)(millisUntilFinished / (duration * 10));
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
                };
                timer.start();

                // Speech is on when "voz" is missing from preferences, because the default passed
                // here is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag. The timer stops itself on its next tick, and timeRemaining keeps the
        // last value recorded.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        // Setting both flags before leaving stops the timer's callbacks from also moving to
        // Pause_5.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(s);
                }
                // Pause_4 is the rest screen before this exercise. The prompt names the current
                // exercise, since it will be done again.
                Intent intent1 = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // Skips to the same Pause_5 screen the countdown reaches at its end, announcing the next
        // exercise.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(s);
                }
                Intent intent1 = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Builds the close dialog and pauses. If the dialog is dismissed, the workout stays paused
        // until resume is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses the countdown before handing a plain-text store link to the system share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        progressBar=findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after all the click listeners are set up but still within onCreate, so it exists
        // before any button can be pressed.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms. The tick interval of 100 ms keeps the pause delay short.
        int milis = duration * 1000;
        long a = milis;

        timer = new CountDownTimer(a, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick updates the views only when neither flag is set. Otherwise it cancels
                // this timer, which is how pausing actually stops it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ran out while paused or leaving must not navigate. Only a countdown
                // that really finished calls onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }
    /**
     * Keeps the GIF running only while the screen is visible. The countdown is not touched by
     * these callbacks.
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
     * The back button opens the close dialog instead of leaving the screen at once.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets the bar to 0, since the last tick may not reach zero exactly, then plays a whistle and
     * speaks a prompt if enabled and moves to Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" also defaults to true, so the whistle plays unless it is turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(s);
        }
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Loads the bottom banner with a request that names a test device. Both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards resume and pause to the banner so it follows this screen's lifecycle.
     */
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

    /**
     * Cancelling the timer here stops its callbacks from updating views or starting screens after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Has no fields of its own. The constructor builds and shows the dialog, and its buttons act
     * on the outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonTW = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOK = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The exit button marks the screen as canceled so the timer cannot navigate, opens
            // Clase16Activity, closes the dialog and finishes this screen.
            buttonTW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled=true;
                    startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // Both the close icon and the continue button only close the dialog. The countdown
            // stays paused because the caller set isPaused.
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // The dialog can also be closed by tapping outside it or pressing back, because
            // setCancelable(true) is set. That leaves the workout paused too.
            dialog.show();

        }
    }
}
