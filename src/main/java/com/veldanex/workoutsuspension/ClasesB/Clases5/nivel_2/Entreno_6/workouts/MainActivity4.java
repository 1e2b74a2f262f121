/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a progress bar and a seconds label,
 * and then moves on to a pause screen. The flags isPaused and isCanceled are shared by every
 * button and by the CountDownTimer callbacks. Setting either flag makes the next tick cancel the
 * timer and makes onFinish do nothing, while timeRemaining keeps the last ticked value so the
 * continue button can start a new timer from there. The left and right buttons and the end of the
 * countdown each stop the timer through these flags, may speak a cue through TTSManager, open a
 * pause activity and finish this one.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Stays null until near the end of onCreate. The listeners that use it can only run after a
     * tap, and taps are dispatched after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * A pause takes effect lazily: the running timer sees this flag on its next tick, at most
     * about 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, by the left or right buttons or by Salir in the exit
     * dialog. The continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that updated the views. The continue button
     * uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise. It is spoken when this screen moves on to Pause_5.
     */
    String ejercicioNext;
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the countdown. Closing the dialog does not resume it;
                // only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        // The description is read from the same string resource as the title. It is used only as
        // the "desc" extra for the detail screen.
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_20);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view is left without frames and the rest of the
        // screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final locals capture the current values for the anonymous listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Marks this exercise's slot, ejer4, with its icon.
        ImageView ejerImage = findViewById(R.id.ejer4);
        ejerImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the user comes back from the detail screen, onStart restarts the GIF, but
                // isPaused is still true. The countdown therefore waits until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The preference keys "voz" (spoken cues) and "pito" (whistle) are both treated as enabled
        // when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Trainings time
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the countdown is running is ignored. Without this guard, the timer
                // would restart from the value of the last tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long totalTimeMillis = timeRemaining;
                // The old timer is cancelled so that only one timer's ticks update the label, the
                // bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the remaining time as a percentage of duration. For example,
                            // with duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // If the user paused or left at the moment the timer ran out, nothing
                        // happens here. A later continue restarts from timeRemaining.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The spoken "continue" cue is queued only after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String descPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descPausa);
                }
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps its last value.
                isPaused = true;
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving. The running timer then cancels on its next
                // tick, and onFinish cannot start a second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause phrase followed by the current exercise's name, unlike the
                    // right button, which names the next exercise.
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The left button leads to Pause_4, while the right button and the end of the
                // countdown both lead to Pause_5.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);

                // Turns off the transition animation. Calling finish removes this screen, so Back
                // from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the next exercise, as onCountdownFinish does. Both paths open
                    // Pause_5.
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog pauses the countdown. Dismissing the dialog leaves the timer
                // paused until continue is tapped.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text link to the app through the system chooser. The countdown is
                // paused first.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/" +
                        "store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intentShare, "Share with"));
            }
        });

        // Inicializar ProgressBar y TextView
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill from the opposite side, so it empties in
        // the other direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager must exist before the timer starts, because onFinish may queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, ticked every 100 ms.
        long totalTimeMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // A cancelled timer stops ticking. Because the view updates are skipped,
                    // timeRemaining stays at the value from the last unpaused tick.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Also runs when returning from another activity. It restarts the GIF even if isPaused is
        // true.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. The dialog decides
        // whether to leave.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish when the timer is neither paused nor cancelled. It clears
     * the bar, plays the optional whistle and spoken cue, and hands over to Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String finpausa = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(finpausa);
        }
        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Creating an instance builds and shows the dialog. No reference is kept, and its buttons act
     * on this activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog, like the cerrar and continuar buttons, only dismisses it. The
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled before the activity stack is cleared, so no
                    // tick or finish can navigate afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and every activity below it with the same affinity in
                    // the task, and then starts Clase5Nivel2Entreno6.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device and is loaded into the bottom banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so the listener has no effect on the screen.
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

        // The banner is paused and resumed together with the activity.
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
        // The timer is cancelled on destroy so that no later callback touches the views of a
        // finished activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
