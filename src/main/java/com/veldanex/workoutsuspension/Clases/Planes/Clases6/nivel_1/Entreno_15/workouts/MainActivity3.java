/*
 * Runs one timed exercise step: it shows an animated gif, a seconds counter and a progress bar,
 * and leaves for a pause screen when the countdown ends. onCreate wires every button and starts a
 * 35-second countdown. Pausing does not stop the timer directly; it sets isPaused, and the next
 * tick then cancels the timer. Resuming builds a new timer from timeRemaining, the last value a
 * running tick stored. The isPaused and isCanceled flags are shared by the click handlers and both
 * timers' callbacks, and they decide whether a finish leads to navigation.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Assigned in onCreate; the detail screen gets copies of the name, description, gif and video
     * fields, and the next-item name is spoken when the step ends or is skipped forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    private int duration;

    private SharedPreferences sharedPref;

    /**
     * When true, any running timer cancels itself on its next tick and its onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip arrows and by the exit button so that a late timer callback cannot navigate
     * after the user has already left.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing here also halts the countdown, because the timer cancels itself on its
                // next tick; only the resume button restarts it.
                new DialogInfoClases6Nivel1Entreno15(MainActivity3.this);

            }
        });

        // De que clase es el ejercicio? Módulo, nivel, clase...
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        // Aquí el nombre del siguiente ejercicio o pausa
        ejercicioNext = getResources().getString(R.string.z07);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; if opening or reading fails, the
            // exception is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_ejer = findViewById(R.id.info);
        info_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentDetail = new Intent(MainActivity3.this, DetailActivityClases.class);
                intentDetail.putExtra("titulo", titulo);
                intentDetail.putExtra("desc", desc);
                intentDetail.putExtra("gif", gif);
                intentDetail.putExtra("video", video);
                startActivity(intentDetail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);

        // The step length in seconds; onCreate turns it into 35 × 1000 = 35000 ms, and both timers
        // divide by duration × 10 to scale progress.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer is never stacked on one that is still
                // running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared as well, so onFinish of the new timer may navigate even if a skip or
                // exit had set it.
                isCanceled = false;

                // Calcula la duración restante basada en timeRemaining
                long remainingDuration = timeRemaining;

                // The old timer may still exist if it has not yet reached a tick that cancels it;
                // cancelling it here leaves the new timer as the only one running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Initialize progress
                countDownTimer = new CountDownTimer(remainingDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of the full step left: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0, even
                            // after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza timeRemaining
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String textUtter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but a click can only arrive after
                    // onCreate has returned, so it exists by then.
                    ttsManager.initQueue(textUtter);
                }

            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textUtter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textUtter);
                }

                // Set after the spoken cue; the running timer sees the flag on its next 100 ms
                // tick and cancels itself.
                isPaused = true;
            }
        });

        final ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before finish so the timer neither updates views nor calls
                // onCountdownFinish afterwards.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textUtter = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(textUtter + name);
                }
                // The back arrow goes to Pause_3 and the forward arrow goes to Pause_4, the same
                // screen the natural end of the countdown opens.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0 for both animations swaps screens with no transition.
                MainActivity3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textUtter = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(textUtter + name);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                MainActivity3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The helper shows its dialog from inside its constructor, so the returned object
                // is not needed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                // Closing the dialog with either of its stay buttons leaves the step paused; the
                // resume button must be pressed to continue.
                isPaused = true;

            }
        });


        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link; the step is paused first
                // so time does not run while the user is in another app.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // With the bar turned 180 degrees, its fill shrinks in the opposite direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180); // Rotate the ProgressBar by 180 degrees
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize progress
        long countDowntimer = duration * 1000;

        // Ticks every 100 ms, so the seconds text and the bar update about ten times a second; the
        // text shows whole seconds, e.g. 34999 ms shows "34".
        countDownTimer = new CountDownTimer(countDowntimer, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza timeRemaining
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that was paused or skipped must not open the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif every time the screen becomes visible, whether or not the countdown is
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
        // super is not called, so back opens the exit dialog and pauses the step instead of
        // closing the screen.
        final MainActivity3.DialogCerrarRutina dialog = new MainActivity3.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Inner class so its buttons can set isCanceled and call finishAffinity and startActivity on
     * this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: tapping outside or pressing back dismisses it just as the close and stay
            // buttons do, leaving the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Set before leaving so a pending timer finish cannot also start Pause_4.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the same task before the plan
                    // screen Clase6Nivel1Entreno15 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * This runs when a timer reaches zero without being cancelled. It resets the bar, plays the
     * whistle if "pito" is on, announces the next item if "voz" is on, and moves to Pause_4.
     */
    private void onCountdownFinish() {
        // Empties the bar, since the last tick usually leaves it just above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textUtter = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(textUtter + name);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        MainActivity3.this.overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; it is built and loaded once, from
        // onCreate.
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottomBanner);

        // Both callbacks are empty, so the banner's load or close has no effect on the exercise.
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
        // The null check matters if the lifecycle runs before onCreate has assigned the banner.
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
        // Cancels the timer so no later tick or finish callback touches views or starts activities
        // for a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
