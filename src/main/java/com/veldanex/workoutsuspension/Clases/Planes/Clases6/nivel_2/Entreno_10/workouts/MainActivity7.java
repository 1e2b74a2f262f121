/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF read
 * from assets, counts down 20 seconds with a seconds readout and a reversed progress bar, and then
 * opens the Pause_15 screen. The button handlers and each timer's onTick and onFinish share two
 * flags, isPaused and isCanceled. The pause-style handlers only set these flags, and the running
 * timer stops itself on its next tick when it sees them. timeRemaining holds the last ticked
 * value, so the continue button can build a fresh timer from the point where the old one stopped.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"VisibleForTests", "RedundantSuppression"})
public class MainActivity7 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    // Set by pause, info, share, close and back. The running timer reads it on each tick and
    // cancels itself, and the continue button only acts while it is true.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    // Set only by the left and right buttons and the dialog's exit button, and cleared by
    // continue. It also blocks onFinish, so an ended screen never navigates twice.
    private boolean isCanceled = false;
    // Milliseconds left as of the last tick that ran. The continue button seeds its new timer from
    // this value. It stays 0 until the first tick, so a continue pressed before any tick builds a
    // zero-length timer.
    private long timeRemaining = 0;

    private ProgressBar progressBar;
    private TextView textView;
    // Length of the step in seconds. It sets the starting time (duration * 1000 ms) and the
    // divisor (duration * 10) that turns milliseconds into a 0–100 progress value.
    private int duration;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    // The name, description, GIF asset file, video id and next exercise name are filled once in
    // onCreate. The info screen, the title and the spoken announcements all read them.
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Registered as a test device on every banner request built in setUpBottomBanner.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases;
        final TextView titulo;

        // The info icon stops the GIF and sets isPaused before it opens the dialog, so the
        // countdown halts on its next tick while the dialog is shown.
        buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(MainActivity7.this);
            }
        });

        {
            // These values must be set before the title, GIF and info blocks below, because each
            // of those reads them.
            ejercicioName = getResources().getString(R.string.z102);
            ejercicioDesc = getResources().getString(R.string.Desc_z102);
            ejercicioGif = "z102.gif";
            ejercicioVideo = "qWGC6RQJqGk";
            ejercicioNext = getResources().getString(R.string.z37);
        }

        {
            ImageView miniatura;
            miniatura = this.findViewById(R.id.image);
            miniatura.setImageResource(R.drawable.clases_06);
        }

        {
            titulo = this.findViewById(R.id.titulo);
            titulo.setText(ejercicioName);
            gifImageView = findViewById(R.id.gifImageView);
            try {
                // Reads the whole GIF asset into memory and hands the bytes to the view. If the
                // asset can't be opened or read, the exception is dropped and the view shows no
                // animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ignored) {

            }
        }

        // Final copies let the anonymous click listener below capture the values as they are at
        // this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        {
            ImageView view = this.findViewById(R.id.ejer7);
            view.setImageResource(R.drawable.ic_tool_8);
            LinearLayout info;
            info = this.findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent myIntent = new Intent(MainActivity7.this, DetailActivityClases.class);
                    myIntent.putExtra("titulo", titu);
                    myIntent.putExtra("desc", des);
                    myIntent.putExtra("gif", gif);
                    myIntent.putExtra("video", video);
                    MainActivity7.this.startActivity(myIntent);
                }
            });
        }

        // The default preferences hold the "voz" (speech) and "pito" (whistle) switches. Each one
        // is read with a default of true, so an unset switch counts as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 20, so the first timer runs 20000 ms and progress is millisUntilFinished /
        // 200.
        duration = Integer.parseInt("20");
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        {
            ImageView continuar;
            continuar = this.findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only works after something set isPaused. Without this guard, a tap
                    // while running would replace the live timer and speak the resume phrase.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // This local copy shadows the field. The timer starts from the value saved by
                    // the last tick that ran, while the field itself is written through
                    // MainActivity7.this below.
                    long timeRemaining = MainActivity7.this.timeRemaining;
                    // Cancels any older timer before the new one is built, so two timers never
                    // tick against the same fields.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    //noinspection resource,RedundantSuppression
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Gives the same scale as the first timer: with 7350 ms left, 7350
                                // / 200 = 36, and the full 20000 ms gives 100.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                // Update the time remaining
                                MainActivity7.this.timeRemaining = millisUntilFinished;

                            } else {
                                // This is the only place a paused or canceled timer stops. The
                                // flags are set elsewhere, and the stop takes effect at the next
                                // tick.
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // A timer that ran out just after a pause or cancel must not call
                            // onCountdownFinish and leave the screen.
                            if (isPaused || isCanceled) return;
                            // Countdown finished
                            onCountdownFinish();
                        }
                    }.start();

                    // Speaks the resume phrase only when the "voz" preference is on. ttsManager is
                    // set near the end of onCreate, before any click can arrive.
                    if (sharedPref.getBoolean("voz", true)) {
                        String wie_lange = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(wie_lange);
                    }
                }
            });
        }

        {
            ImageView buttonPause;
            buttonPause = this.findViewById(R.id.pausa);
            buttonPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String wie_lange = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(wie_lange);
                    }
                    // The timer isn't cancelled here. Its next onTick sees the flag, cancels
                    // itself and leaves timeRemaining at the last shown value.
                    isPaused = true;
                }
            });
        }

        {
            ImageView left;
            left = this.findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting both flags stops the countdown for good. Continue can't restart it,
                    // because finish() ends the screen.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String pausa = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioName;
                        ttsManager.initQueue(pausa + ejercicio);
                    }
                    // Going back leads to Pause_7. The announcement uses the current exercise's
                    // name, not the next one.
                    Intent i = new Intent(MainActivity7.this, Pause_7.class);
                    MainActivity7.this.startActivity(i);
                    overridePendingTransition(0, 0);
                    // Finishing right after startActivity, with no transition animation, swaps
                    // this screen for the pause screen without keeping it on the back stack.
                    finish();
                }
            });
        }

        {
            ImageView right;
            right = this.findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping ahead ends the timer the same way going back does. It leads to
                    // Pause_15, the same screen the natural finish opens.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String pausa = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioNext;
                        ttsManager.initQueue(pausa + ejercicio);
                    }
                    Intent i = new Intent(MainActivity7.this, Pause_15.class);
                    MainActivity7.this.startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        {
            ImageView close;
            close = this.findViewById(R.id.buttonClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon behaves like the back button: it shows the exit dialog and
                    // pauses the countdown and the GIF.
                    new DialogCerrarRutina(MainActivity7.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
        }

        {
            ImageView share;
            share = this.findViewById(R.id.buttonShare);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Builds a plain-text ACTION_SEND with the store link and shows it through a
                    // chooser. The countdown is paused first.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    sendIntent.setType("text/plain");

                    Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                    startActivity(shareIntent);
                }
            });
        }

        // The progress bar and timer text must be assigned before the first timer starts below,
        // because its onTick writes to both.
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the falling progress value looks like the bar draining in the
        // other direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are set up but before onCreate returns, so any handler that
        // speaks already has it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms. This start value is used only here, and later timers start from
        // timeRemaining.
        long totalTime = duration * 1000;
        //noinspection resource,RedundantSuppression
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With 20000 ms left this gives 100, and with 1000 ms left it gives 5. The
                    // readout shows 20 down to 0 from millisUntilFinished / 1000.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //Update the time remaining
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancels on the first tick after a pause or cancel, so the flags alone are
                    // enough to stop this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Navigates only when the countdown really ran out while the screen was active.
                if (isPaused || isCanceled) return;
                // Countdown finished
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it starts here and is stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen. It shows the exit dialog and pauses, and only the
        // dialog's exit button leaves.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Runs when the countdown reaches zero. It plays the whistle and speaks the next exercise name
    // if those preferences are on, which they are when unset, and then moves to Pause_15.
    private void onCountdownFinish() {
        // countdown finished
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }
        // The natural end leads to Pause_15, the same target as the right button. finish() removes
        // this screen from the stack.
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // One banner request tagged with DEVICE_ID as a test device. The listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The null checks keep the banner calls away from a view that was never found.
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
        // Cancelling here keeps a pending tick or finish from touching views or starting
        // activities after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Modal exit prompt with three buttons: the X and continue buttons only dismiss, and exit
    // leaves the workout.
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it, with no other
            // change.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing doesn't restart the countdown. The user has to press the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes a pending timer stop on its next tick, and onFinish then
                    // won't open a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this screen and the ones below it in the task, and
                    // then the Clase6Nivel2Entreno10 overview is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the X button, this only closes the dialog. isPaused stays true until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
