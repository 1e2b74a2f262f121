/*
 * Runs one timed exercise step of a workout. It loads this step's exercise data, plays its GIF,
 * and counts down 35 seconds on a text readout and a progress bar before moving on to Pause_8. The
 * buttons and the countdown share two flags, isPaused and isCanceled. Setting either one makes the
 * running timer cancel itself on its next tick, and resuming starts a new timer from the remaining
 * time recorded by the last tick. Spoken prompts and the closing whistle depend on the "voz" and
 * "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.Clase6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.DialogInfoClases6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {


    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the step in seconds. It is used both for the first timer (duration * 1000 ms) and
     * as the base of the progress divisor.
     */
    private int duration;
    /**
     * Raised by each control that halts the exercise. The timer notices it on the next tick,
     * within 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving the screen. With isPaused it stops onFinish from starting a second
     * navigation, and resuming lowers it again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds at the latest tick. Resuming starts from here, so paused time is
     * excluded.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases;
        buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The info dialog pauses the step. Only the continue button restarts the countdown
                // afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno18(MainActivity7.this);
            }
        });

        // Exercise data for this step: an asset file name for the GIF and a video id that is
        // handed to the detail screen.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);
        ImageView clases_img = (ImageView) findViewById(R.id.image);
        clases_img.setImageResource(R.drawable.clases_06);

        TextView clases_titulo = (TextView) findViewById(R.id.titulo);
        clases_titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            {
                // Loads the full GIF asset into a byte array for the view. If opening it fails, no
                // bytes are set and the screen carries on without the animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            }
        } catch (IOException e) {
        }

        // Final copies that the anonymous click listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        // Changes only the ejer7 slot, which marks this step's position among the layout's step
        // icons.
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen is opened with the countdown paused, and coming back leaves it
                // paused because onStart only restarts the GIF.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds, which makes the first timer 35000 ms long.
        duration = Integer.parseInt("35");

        //Llamada de Funciones del anuncio

        mBottomBanner = (com.google.android.gms.ads.AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Does nothing while the timer is running, so a stray press cannot restart it from
                // the last tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local hides the field duration. Inside the timer the field is read as
                // MainActivity7.this.duration.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer may still exist if no tick has seen the pause yet.
                    // Cancelling it keeps a single timer alive.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The flags were cleared just before start, so only a later pause or exit
                        // stops this timer.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Scales the remaining time to 0..100: the divisor is 35 * 10 = 350, so
                        // 35000 ms gives 100, 7000 gives 20, and below 350 the integer division
                        // gives 0.
                        int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;

                    }

                    public void onFinish() {
                        // An interrupted step must not move on. Only a run that was never paused
                        // or exited calls onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice stays on unless "voz" was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The flag alone halts the timer on its next tick, and timeRemaining then holds
                // the value to resume from.
                isPaused = true;
            }
        });

        ImageView left;
        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Raising both flags halts the timer and suppresses onFinish, so this exit is the
                // only navigation.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause string joined with the current exercise's name, whereas the
                    // right button and the countdown end use the next one's name.
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The left button goes to Pause_7, while the right button and the end of the
                // countdown both go to Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing drops this step from the back stack, so back from the pause screen
                // skips it.
                finish();
            }
        });
        ImageView right;
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose;
        buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the exit dialog with the step paused. Dismissing it or choosing continue
                // keeps the countdown stopped until the continue button is used.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the step too, and it does not resume on return from the chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it is drawn mirrored while its value decreases.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is set up after the listeners are attached, but listeners only run after
        // onCreate ends, so it is in place when they call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration = (long) this.duration * 1000;
        // Initial countdown of 35000 ms with 100 ms ticks. The continue button recreates the same
        // logic starting from timeRemaining.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF resumes whenever the screen becomes visible again, while the countdown keeps its
        // paused state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the step instead of leaving.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when the countdown ends without interruption. It clears the bar, plays the
     * whistle and speaks the next exercise as the preferences allow, then replaces this screen
     * with Pause_8.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The banner request marks the device with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks keep the default behaviour, so ad events do not touch the workout state.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    /**
     * Shows the exit dialog right from its constructor, and nothing keeps a reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back can dismiss the dialog like the close button, and either way the step remains
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Flags the step as cancelled first, so the timer cannot call
                    // onCountdownFinish while the app leaves.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears all activities of this task and then starts Clase6Nivel3Entreno18
                    // anew.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity's, guarded in case the banner view was
        // not found.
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
        // Any timer still held is cancelled together with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
