/*
 * Shows one 40-second exercise step (z49) with a GIF from the app's assets, a banner ad, and a
 * countdown that refreshes a seconds label and a progress bar every 100 ms. The listeners and the
 * timers share isPaused, isCanceled and timeRemaining. The listeners only set flags; each timer
 * checks them on every tick and cancels itself; continue builds a replacement timer from
 * timeRemaining. A timeout whistles, speaks the next exercise and moves to Pause_14, as the right
 * arrow does without the whistle, and the left arrow goes to Pause_13. Back and close open an exit
 * dialog whose leave button returns to Clase6Nivel3Entreno1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class MainActivity13 extends AppCompatActivity {


    /**
     * Exercise length in seconds. 40 gives a 40000 ms start and a progress divisor of 400.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every interrupting button. A timer that sees it on a tick cancels itself, so the
     * countdown stops within one tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a still-scheduled timer can
     * neither tick nor finish. Continue clears it.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last unpaused tick. It stays 0 until the first tick, so continuing
     * before then gives a zero-length timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    /**
     * Fixed data for this step, filled in onCreate and used for the title, the detail screen and
     * the spoken cues.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext , ejercicioVideo;

    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Only pauses. Nothing clears the flag when the dialog closes, so the countdown resumes
        // through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(MainActivity13.this);
            }
        });
        // This step is exercise z49, followed by z43. The video string is only forwarded as an
        // extra to the detail screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView nombre_ejer = findViewById(R.id.titulo);
        nombre_ejer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into bytes for GifImageView. A read failure is swallowed, leaving
        // the view without an animation, while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); }
        catch (IOException ignored) { }
        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen on top of this one. This screen stays paused underneath until
        // continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "40", so duration is always 40.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is assigned, because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets the replacement timer's ticks and onFinish run.
                isCanceled = false;

                // Resumes where the last tick stopped. For example, pausing with 18400 ms left and
                // then continuing gives a new 18400 ms timer.
                long countdownTime = timeRemaining;

                // The previous timer may still be scheduled if its next tick has not yet seen the
                // pause, so it is cancelled before the reference is overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked before any screen update, so a paused or canceled
                        // timer neither redraws nor overwrites timeRemaining.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // With 18400 ms left, the label shows 18 (integer division) and the
                        // progress is 18400 / 400 = 46, on a scale that starts at 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }
                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or canceled is ignored. Only a run
                        // that is never interrupted reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the "voz" preference is on; a missing value
                // counts as on.
                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        // Queues the spoken cue, then sets the flag that makes the running timer cancel itself on
        // its next tick.
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so a pending timer cannot reach
                // onCountdownFinish and open Pause_14 after Pause_13 has started.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name.
                    String text = pausa + ejercicioName;

                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() keeps this screen out of the back stack after the jump to Pause_13,
                // which opens with no transition animation.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the left arrow, but it speaks the next exercise and opens
                // Pause_14, the timeout's destination, without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String text = pausa + ejercicioNext;

                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses. The dialog's close and continue buttons only dismiss
        // it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the exercise, then sends a plain-text message through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is anchored at the opposite end as the progress drops
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created after the listeners that use it. Clicks are only delivered once onCreate has
        // returned, so ttsManager is set by then.
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms. The timer starts last, so textView and
        // progressBar exist before the first tick.
        long countdownTime = duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdownTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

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

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Empties the bar in case the last tick left it above zero. The whistle depends on "pito",
        // which counts as on when the preference has never been stored.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String text = pausa + ejercicioNext;

            ttsManager.initQueue(text);
        }
        // Same target as the right arrow, with finish() removing this screen from the back stack.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Requests a test-device banner. Both listener callbacks are empty, so loading or closing the
     * ad changes nothing on screen.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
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
    private class DialogCerrarRutina {

        /**
         * A title-less dialog with a transparent window background. Being cancelable, back or a
         * tap outside dismisses it with the countdown still paused.
         */
        private DialogCerrarRutina(final Context context2) {
            final Dialog dialog = new Dialog(context2);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending timer from advancing. finishAffinity closes
                    // this screen and those below it in the task before Clase6Nivel3Entreno1 is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    final Intent mainIntent = new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class);
                    startActivity(mainIntent);

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
