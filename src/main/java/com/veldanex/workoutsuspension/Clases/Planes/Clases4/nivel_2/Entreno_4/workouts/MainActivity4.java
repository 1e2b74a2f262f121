/*
 * Runs one timed exercise of a workout sequence. It shows the exercise's name and looping GIF,
 * runs a 20-second countdown, and then moves on to the next rest screen. onCreate wires the
 * buttons and starts a CountDownTimer whose ticks update the seconds text, the progress bar and
 * timeRemaining. The shared flags isPaused and isCanceled make that timer cancel itself on its
 * next tick and keep onFinish from advancing. Continue builds a fresh timer from timeRemaining,
 * while the arrow buttons, the end of the countdown and the exit dialog leave the screen, with
 * spoken cues when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * The exercise strings are filled in onCreate: the name becomes the title and the left-arrow
     * announcement, the next name is announced by the right arrow and at the end of the countdown,
     * the GIF is an asset file name, and the description and video id are only forwarded to the
     * detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, detail, share, close and back; only Continue clears it, and a running
     * timer checks it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set whenever the screen is being left, so a timer that is still running neither updates the
     * views nor calls onCountdownFinish and opens Pause_5 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog also freezes the countdown, because the next tick sees
                // isPaused and cancels the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(MainActivity4.this);
            }
        });

        this.ejercicioName = getResources().getString(R.string.z39);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z39);
        this.ejercicioGif = "z39.gif";
        this.ejercicioVideo = "GzjEFH4ioqY";
        this.ejercicioNext = getResources().getString(R.string.z43);

        ImageView imgImage = (ImageView) findViewById(R.id.image);
        imgImage.setImageResource(R.drawable.clases_04);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory before handing it to the view; an IOException is
        // swallowed, leaving the GIF area empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex){}

        // The listener below is an anonymous class, which can only capture final locals, so the
        // fields are copied into final locals first.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ej = (ImageView) findViewById(R.id.ejer4);
        ej.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity4.this);
        // Exercise length in seconds
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after something has paused the countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // Cancels the old timer so that only the new one keeps ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder; for example, pausing at 12345 ms resumes a
                // 12345 ms countdown that first shows 12.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100 against the full length: with
                            // duration 20 the divisor is 200, so 20000 ms gives 100 and 10000 ms
                            // gives 50.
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
                // The "voz" preference defaults to true, so spoken cues play unless they have been
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String wstr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wstr);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String wstr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wstr);
                }
                isPaused = true;
            }
        });

        ImageView imgLeft = (ImageView) findViewById(R.id.left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and its onFinish does nothing
                // while this screen closes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String wstr="";
                    wstr = getResources().getString(R.string.pausa);
                    wstr += ejercicioName;
                    ttsManager.initQueue(wstr);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                // finish removes this screen from the back stack, and overridePendingTransition(0,
                // 0) swaps screens without animation.
                startActivity(intent);overridePendingTransition(0, 0);finish();
            }
        });

        ImageView imgRight = (ImageView) findViewById(R.id.right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String wstr="";
                    wstr = getResources().getString(R.string.pausa);
                    // The right arrow announces the next exercise's name, not the current one's,
                    // and then shows the same screen that the end of the countdown leads to.
                    wstr += ejercicioNext;
                    ttsManager.initQueue(wstr);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);overridePendingTransition(0, 0);finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so dismissing the dialog leaves the countdown stopped
                // until Continue is pressed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Girar 180 grados la barra de progreso

        textView = (TextView) findViewById(R.id.timer);
        // TTS is created after the listeners that use it, which works because click handlers can
        // only run after onCreate returns.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(MainActivity4.this);

        // 20 seconds becomes 20000 ms, and the timer ticks every 100 ms.
        long startTime = duration * 1000;
        // Starts the first countdown as soon as the screen is built; its callbacks match the ones
        // Continue creates.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 19999 ms shows 19 and the last second shows
                    // 0.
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
                // A timer stopped by pause or by leaving the screen must not advance the workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the activity becomes visible again and stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows an exit dialog as soon as it is constructed; only the exit button leaves
     * the workout, and both other buttons just dismiss it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back also dismisses
            // it, and isPaused stays true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnCerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnCancelarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set so the finished countdown cannot start Pause_5 after the
                    // user has chosen to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the workout overview is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));
                }
            });

            btnCancelarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs only from an onFinish that found neither flag set. It empties the bar, whistles if
     * "pito" is on (default true), announces the next exercise and replaces this screen with
     * Pause_5.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value in the bar, so it is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String wstr="";
            wstr = getResources().getString(R.string.pausa);
            wstr += ejercicioNext;
            ttsManager.initQueue(wstr);
        }
        // Pause_5 is the same screen the right arrow opens.
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad do not affect the workout.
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
        // The null check guards pause and resume calls on a banner that has not been found.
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
        // Stops the countdown so its callbacks cannot reach views or start activities after this
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
