/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise text and
 * looping GIF, wires the buttons, and starts a 50-second countdown that updates the timer text and
 * a reversed progress bar every 100 ms. Pausing only sets the shared isPaused flag; the running
 * timer sees it on its next tick, cancels itself and keeps the last remaining milliseconds in
 * timeRemaining, which the continue button uses to build a fresh timer. A finished countdown or
 * the right arrow moves to Pause_3 and the left arrow to Pause_2, each finishing this activity,
 * with spoken cues and a whistle controlled by the voz and pito preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Created and initialized near the end of onCreate; the click handlers that speak through it
     * can only run after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Shared by the click handlers and both timers: once true, the current timer cancels itself on
     * its next tick and its onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog when this screen is being left; the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value a timer tick stored; the continue button starts its new timer
     * from it.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Filled once in onCreate; name, description, GIF asset and video go to the detail screen,
     * while the next name is spoken when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView ejercicioFoto = (ImageView) findViewById(R.id.image);
        ejercicioFoto.setImageResource(R.drawable.clases_23);

        TextView ejercicioNombre = (TextView) findViewById(R.id.titulo);
        ejercicioNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // Reads the whole asset into memory for the GIF view; if the file can't be opened the
            // exception is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool = (ImageView) findViewById(R.id.ejer2);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicioInfo = (LinearLayout) findViewById(R.id.info);
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Halts the countdown at its next tick; it resumes only through the continue
                // button, even though onStart restarts the GIF when this screen returns.
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; duration also divides the progress computation in every
        // tick, so it must not be zero.
        String tiempo = "50";

        duration = Integer.parseInt(tiempo);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called; the dialog instance is not kept.
                new DialogInfoClases23NoEquip(MainActivity2. this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a paused timer can be resumed, so a tap while the countdown runs doesn't
                // start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick, e.g. pausing at 31400 ms left builds a 31400 ms
                // timer, so the text shows 31 and the bar continues from 31400 / 500 = 62.
                long newDuration = timeRemaining;

                // The old timer may not have seen the pause flag yet; cancelling it first keeps
                // two timers from driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when the voz preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                // The flag is all that stops the countdown; this click doesn't cancel the timer
                // itself.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before leaving so a tick or onFinish that still arrives
                // doesn't also start Pause_3.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Announces the current exercise name after the pause phrase, while the right
                    // arrow and a finished countdown announce ejercicioNext.
                    ttsManager.initQueue(str+ejercicio);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // No transition animation, and finish below removes this screen from the back
                // stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(str+ejercicio);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                // The exercise stays paused whichever dialog button is pressed, until the continue
                // button is tapped.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT,text);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's filled part shrinks from the opposite side as remaining
        // time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 50 the first timer runs 50000 ms and ticks every 100 ms.
        long newDuration = duration * 1000;

        countDownTimer = new CountDownTimer(newDuration, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled){
                    this.cancel();
                } else {
                    // At 12000 ms left the text shows 12 and the bar 12000 / 500 = 24.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Porcentaje restante: ms / (duración en s * 1000) * 100
                    int percentage = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A paused or cancelled timer must not advance the workout, so only a countdown
                // that ran out uninterrupted calls onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible again, e.g. after the detail screen
        // or share chooser; the countdown itself stays paused.
        gifImageView.startAnimation();

    }

    // Detiene la animación cuando la actividad deja de ser visible
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of leaving, and pauses the exercise as the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish; it empties the bar, whistles unless pito is false,
     * announces the next exercise and replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String str = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(str+ejercicio);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // Cancels a timer still running so no later tick touches the views or starts a screen from
        // a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so its buttons can set isCanceled and call finish and startActivity on the
     * enclosing activity; the constructor builds and shows the dialog in one step.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch, like the close and continue buttons, leaves the
            // exercise paused.
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {

                    // Cancelling stops any running timer at its next tick. This activity is then
                    // finished, so it does not stay in the back stack.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // Returns to Clase23Activity; the start still happens after finish because
                    // finish only schedules the activity's removal.
                    Intent intent = new Intent(getApplicationContext(), Clase23Activity.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
