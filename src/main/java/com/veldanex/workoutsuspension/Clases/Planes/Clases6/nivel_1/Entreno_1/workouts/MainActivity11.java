/*
 * Runs one timed exercise: it shows the z33 exercise's name and a GIF loaded from assets, counts
 * down 35 seconds on a text view and a progress bar, and then hands over to the Pause_12 rest
 * screen. The isPaused and isCanceled flags are shared by the button handlers and the timer
 * callbacks. Handlers only set the flags. The next tick reads them, cancels the timer and stores
 * the last remaining time in timeRemaining, from which the play button starts a new timer. The
 * arrows jump to Pause_11 or Pause_12, the close button and Back open an exit dialog, and the voz
 * and pito preferences gate speech and a whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Registered as the test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Raised by the pause, info, share, close, back and arrow controls; the countdown halts only
     * when its next onTick sees the flag and calls cancel().
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is left by an arrow or the dialog's exit button so no later tick or
     * onFinish navigates again; the play button lowers it.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds saved by each running tick and used as the length of the play
     * button's new timer; it is 0 until a tick has run, so resuming that early starts a 0 ms
     * timer.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in whole seconds; it sets the first timer's length and the progress divisor.
     */
    private int duration;

    String ejercicioName,ejercicioNext,ejercicioGif,ejercicioVideo,ejercicioDesc;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(MainActivity11.this);
            }
        });

        // Fixed per screen: z33 is shown here and z55 is the next exercise, the name the right
        // arrow and the finish announcement speak.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException from opening or reading the asset leaves the GIF view without content,
        // and setup of the countdown continues.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies captured by the info listener; they hold the values assigned above.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

        // The detail screen is opened with the countdown paused; after coming back only the play
        // button resumes it.
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds: the first timer runs 35000 ms and progress divides by 35 * 10 = 350.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so extra taps while counting do not start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long total = timeRemaining;

                // The previous timer may not have ticked since the pause, so it is cancelled
                // before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, with tick and finish
                // logic identical to the first timer in onCreate.
                countDownTimer = new CountDownTimer(total, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if countdown is paused or cancelled
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 4700 ms shows "4".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Scales remaining time to 0–100: 35000 / 350 = 100, 7000 / 350 = 20;
                            // the bar is drawn mirrored by the 180-degree rotation set in
                            // onCreate.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update timeRemaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer ending after a pause or an arrow jump must not open Pause_12
                        // again.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String mess = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mess);
                }
            }
        });
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only raises the flag; the next tick cancels the timer and timeRemaining keeps
                // the point that play resumes from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mess = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mess);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags make the running timer cancel on its next tick and its onFinish
                // return early, so only this handler navigates.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces this exercise's own name, because Pause_11 is the rest
                    // shown before this exercise.
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);

                }
                // finish() after the switch drops this exercise screen, so it is not left under
                // the rest screen.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of this exercise along the same route as a finished countdown
                // (Pause_12, next exercise spoken), without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);

                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing or continuing only dismisses the dialog, so the countdown stays paused
                // until play is tapped.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise before the share chooser opens.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Assigned after the listeners are registered; those listeners use these views only on
        // clicks, after onCreate has returned.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Needed before any click, since the play, pause and arrow handlers and onCountdownFinish
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int remainTime = duration * 1000;

        // First timer over the full 35000 ms, asked to tick every 100 ms; its callbacks mirror the
        // play button's timer.
        countDownTimer = new CountDownTimer(remainTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if countdown is paused or cancelled
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update timeRemaining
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
        // Runs on every start, including a return from the detail screen, without checking
        // isPaused, so the GIF can animate while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog used by the close button instead of leaving, and pauses the
        // countdown.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the exercise: clears the bar, plays the whistle and speaks the next exercise name if
     * the "pito" and "voz" settings allow, then swaps this screen for Pause_12 with no animation.
     * Both settings are on when they have never been saved.
     */
    private void onCountdownFinish() {


        // Clears whatever value the last tick left on the bar.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);

        }

        Intent intent = new Intent(MainActivity11.this,Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Its constructor builds and shows the exit dialog; no reference is kept, and its listeners
     * write the enclosing activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it like the close and continue buttons and the
            // exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any later callback from moving on; finishAffinity closes
                    // this screen and those below it in the task before Clase6Nivel1Entreno1 is
                    // opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Sends one banner request with DEVICE_ID as a test device; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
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
        // Keeps the banner's resume and pause in step with the activity's lifecycle.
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
        // Cancels the timer together with the screen, so its callbacks stop once the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
