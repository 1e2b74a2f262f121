/*
 * Runs one timed exercise on a portrait screen. It loads the exercise's texts and GIF, then counts
 * down 35 seconds, updating a seconds label and a progress bar every 100 ms. The pause and resume
 * buttons and the close dialog coordinate with the timers only through the shared isPaused and
 * isCanceled flags and the last seen timeRemaining: a tick that finds either flag set cancels its
 * own timer, and resume builds a new timer from timeRemaining. When time runs out, or the user
 * taps left or right, it optionally whistles and speaks a cue, then replaces itself with a pause
 * screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; the click handlers that speak through it only run after
     * onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Set by pause, info, share, close, back and navigation; each running timer checks it on every
     * tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, or Salir in the close dialog); it keeps any timer
     * still running from reaching onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; resume uses it as the length of the
     * new timer.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;


    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Test device hash. See {@link #setUpBottomBanner()}.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        new DialogInfoClases6Nivel1Entreno14(MainActivity8.this);
                    }
                }
        );

        //DATOS

        ejercicioName = getResources().getString(R.string.z37);
        // These five values describe the exercise; the info listener forwards the name,
        // description, GIF and video values to the detail screen, and the left button speaks the
        // name.
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        // Spoken when the countdown ends or the right button is tapped.
        ejercicioNext = getResources().getString(R.string.z32);

        // ejer11 to ejer15 are hidden on this screen, while ejer8 gets its own image further down.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed: the GIF view stays empty
        // while the timer and buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies that the anonymous info listener captures to fill the Intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the detail screen pauses the GIF and, through isPaused, the
                        // countdown; it stays paused until continuar is tapped.
                        gifImageView.stopAnimation();
                        isPaused = true;


                        Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);


                        startActivity(intent);

                    }
                }
        );


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; every later time and progress value is derived from it.
        duration = Integer.parseInt("35");


        //ADMOB

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //BOTONES

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resume only acts while paused, so tapping continuar on a running
                        // countdown does not start a second timer.
                        if (!isPaused) return;
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Continues from the last recorded tick. For example, pausing at 20,400 ms
                        // left starts a new 20,400 ms timer.
                        long millisInFuture = timeRemaining;
                        // The old timer may still be running until its next tick sees isPaused, so
                        // it is cancelled before being replaced.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer in onCreate, only started
                        // from the remaining time instead of the full duration.
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }
                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                onCountdownFinish();
                            }
                        }.start();

                        // Spoken cues are on unless the "voz" preference is false.
                        if (sharedPref.getBoolean("voz", true)) {
                            String snWeiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(snWeiter);
                        }
                    }
                }
        );

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();

                        if (sharedPref.getBoolean("voz", true)) {
                            String snPause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(snPause);
                        }

                        // The countdown is not stopped directly: its next tick, at most 100 ms
                        // later, sees this flag and cancels the timer, so timeRemaining keeps its
                        // value from the last tick.
                        isPaused = true;
                    }
                }
        );

        ((ImageView) findViewById(R.id.left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Setting both flags makes the running timer cancel on its next tick and
                        // keeps onFinish from starting a second pause screen.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String prepa = getResources().getString(R.string.pausa);
                            String rowName = ejercicioName;
                            ttsManager.initQueue(prepa + rowName);
                        }


                        // Goes to Pause_8 with no transition animation, then finishes this
                        // activity so Back does not return to it.
                        Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();

                    }
                }
        );

        ((ImageView) findViewById(R.id.right)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String prepa = getResources().getString(R.string.pausa);
                            String rowName = ejercicioNext;
                            ttsManager.initQueue(prepa + rowName);
                        }


                        // Same as the right-hand exit after the countdown ends: Pause_9 follows
                        // this exercise.
                        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }
        );

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The countdown is paused behind the dialog; closing the dialog with
                        // Cerrar or Continuar does not resume it, and the user must tap continuar.
                        new DialogCerrarRutina(MainActivity8.this);

                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );


        //PROGRESSBAR TIMER

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the filled part shrink toward the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds × 1000 = 35,000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds. For example, 34,950 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 gives the remaining share as a percentage. With 35
                    // s the divisor is 350, so 35,000 ms gives 100 and 17,500 ms gives 50.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // If the user paused or left after the last tick, the timer ends without advancing
                // to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override protected void onStart() {
        super.onStart();
        // Only the GIF follows onStart and onStop; the countdown is governed by isPaused alone.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the exercise.
        new DialogCerrarRutina(MainActivity8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor, so creating an instance is all the callers
     * do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it, again leaving the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops any timer that is still live from advancing to the pause
                            // screen after this screen is gone.
                            isCanceled = true;

                            dialog.dismiss();
                            // Closes this activity and those below it in the same task before
                            // opening the workout's overview screen as the new entry point.
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                        }
                    }
            );

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            dialog.show();
        }
    }


    /**
     * Runs only from a timer's onFinish when neither flag is set. It empties the bar, then plays
     * the whistle unless "pito" is false and speaks the pause cue with the next exercise's name
     * unless "voz" is false. It then replaces this screen with Pause_9.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar slightly above zero, since ticks come every 100 ms, so
        // it is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String prepa = getResources().getString(R.string.pausa);
            String rowName = ejercicioNext;
            ttsManager.initQueue(prepa + rowName);
        }
        startActivity(new Intent(MainActivity8.this, Pause_9.class));
        overridePendingTransition(0,0);
        finish();
    }



    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ads library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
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

        // The banner is passed on to resume and pause along with the activity; the null checks
        // guard against the view being absent.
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
        // Cancelling here keeps a timer from ticking against views of a destroyed activity, for
        // example after finish().
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
