/*
 * Runs one timed exercise screen of a workout. It shows the exercise GIF from the assets, counts
 * 40 seconds down on a text field and a progress bar, and then whistles, speaks the next exercise
 * and opens the Pause_15 screen. Both countdown timers share the isPaused and isCanceled flags
 * with every button: a button only sets a flag, and the running timer cancels itself on its next
 * tick. Resuming builds a new timer from timeRemaining, the last value saved by a tick. Leaving
 * through the back key or the close button goes through a confirm dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It is fixed at 40 in onCreate and used both for the timer length
     * and for scaling the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate. The listeners, the ticks and onCountdownFinish only run
     * after onCreate returns, so they always find it set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Read on every timer tick and in onFinish. When true, the timer stops and the automatic move
     * to the next screen is skipped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left on purpose, so that a late onFinish cannot also start
     * Pause_15.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. Resume restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Exercise data shown on screen, passed to the detail screen, and read aloud. ejercicioNext is
     * the name announced when skipping forward or when the time runs out.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens. The user
                // has to tap continuar afterwards to restart the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(MainActivity14.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z75);


        ImageView image =findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the GIF view. An IOException is swallowed, so
        // the screen and timer still run without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final local copies captured by the info listener, holding the values as they were at
        // creation.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen, so time does not run out while the user
                // is away. On return the timer stays paused until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity14.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String str_value = "40";
        // Sets duration to 40 seconds.
        duration = Integer.parseInt(str_value);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when paused, so repeated taps cannot start several timers at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming does not continue the old timer, which is cancelled above in case it has
                // not cancelled itself yet. It starts a fresh one from the last remaining time
                // saved by a tick, so up to one 100 ms interval can be counted twice.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long timeRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Converts milliseconds into a percentage of the full duration. With
                            // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                            // gives 50.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity14.this.timeRemaining = timeRemaining;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so voice prompts are on unless they have
                // been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sb = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sb);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF and sets the flag. The timer itself cancels on its next tick,
                // within about 100 ms, and timeRemaining keeps the value from the last tick before
                // that.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sb = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sb);
                }
                isPaused = true;
            }
        });


        ImageView ejerAnterior = findViewById(R.id.left);
        ejerAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onFinish from also navigating. Then
                // the screen moves back to Pause_14 and announces the current exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String anuncio = getResources().getString(R.string.pausa);
                    String sb = ejercicioName;
                    ttsManager.initQueue(anuncio + sb);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView ejerSiguiente = findViewById(R.id.right);
        ejerSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the previous-exercise handler, but it moves forward to Pause_15 and
                // announces ejercicioNext, as happens when the time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String anuncio = getResources().getString(R.string.pausa);
                    String sb = ejercicioNext;
                    ttsManager.initQueue(anuncio + sb);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView quit = findViewById(R.id.buttonClose);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown while it is on screen.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the workout before opening the system share chooser with a plain-text
                // link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendInt = new Intent(Intent.ACTION_SEND);
                sendInt.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendInt.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendInt, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink toward the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, with a tick every 100 ms.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long timeRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as "39".
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity14.this.timeRemaining = timeRemaining;
                }
            }

            public void onFinish() {
                // Without this guard, a timer that reaches its end after a pause or a skip would
                // still open Pause_15.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. It does not touch the timer or
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit confirmation and pauses, as the close
        // button does.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the countdown ends with neither flag set. It gives the end-of-exercise
     * signals and replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small non-zero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle follows the "pito" preference, which defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String anuncio = getResources().getString(R.string.pausa);
            String sb = ejercicioNext;
            ttsManager.initQueue(anuncio + sb);
        }
        Intent nextActivity = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds one request with the test device registered and loads it into the bottom banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resumes and pauses the banner along with the activity lifecycle. The null checks cover a
        // banner that was never found.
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
        // Stops whichever timer is current, so no later callback reaches this destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Exit confirmation dialog. Its constructor builds and shows it immediately, so callers only
     * need to create it with new.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside the dialog or the back key close it, with the
            // same effect as the dismiss button: the workout stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonDismis = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonDismis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled, closes every activity in the task, and then
                    // starts the workout overview screen for this plan.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity(); // Cerrar todas las activitys
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            // Only closes the dialog. The countdown remains paused until continuar is tapped on
            // the exercise screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
