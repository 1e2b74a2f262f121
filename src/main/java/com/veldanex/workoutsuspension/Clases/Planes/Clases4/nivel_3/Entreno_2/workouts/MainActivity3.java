/*
 * Runs one timed exercise of a workout: it shows the exercise's title and GIF, counts down 50
 * seconds with a seconds readout and a progress bar, and then opens the Pause_4 screen. A
 * CountDownTimer drives the count, while the button handlers only flip the isPaused and isCanceled
 * flags, which each tick checks before it updates the screen. The continuar button builds a fresh
 * timer from timeRemaining, the value the ticks keep up to date. Voice cues and the whistle depend
 * on the voz and pito preferences, and the ad banner is paused, resumed and destroyed along with
 * the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate. Click handlers only run after onCreate has
     * returned, and by then it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be halted. The pausa, info, detail, share and close buttons,
     * both arrows and the back key set it; only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the exit dialog's Salir button, so that a pending tick or finish
     * does nothing. Continuar clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds (50). The progress formula divides by duration * 10.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Registered as a test device on the ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar restarts from
     * this value. It is 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Set in onCreate. ejercicioNext is the name announced when moving forward to Pause_4, either
     * by the right arrow or by the finished countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps rotation from recreating the activity, which would restart the
        // countdown from 50.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog halts the GIF and the countdown, and only continuar resumes
                // them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(MainActivity3.this);
            }
        });

        ejercicioName =  getResources().getString(R.string.z78);
        ejercicioDesc =  getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext =  getResources().getString(R.string.z01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] gifBytes;
        try {

            // The whole GIF asset is read into memory and handed to the view as bytes. If the
            // asset can't be opened or read, the IOException is caught and the screen carries on
            // without the animation.
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies of the exercise fields for the info click handler. It forwards them to
        // DetailActivityClases under the keys titulo, desc, gif and video.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =ejercicioGif;
        final String video = ejercicioVideo;

        //for ejer3
        final ImageView ejer3 = findViewById(R.id.ejer3);
        // In the shared layout, the ejer3 view gets the ic_tool_8 drawable on this screen.
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, so the countdown does not keep running
                // behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                Bundle extras = new Bundle();
                extras.putString("titulo", titulo2);
                extras.putString("desc", desc);
                extras.putString("gif", gif);
                extras.putString("video", video);
                i.putExtras(extras);
                startActivity(i);
            }
        });

        final ImageView ejer11 = findViewById(R.id.ejer11);
        // ejer11 to ejer15 are set to GONE here, so they are hidden and take up no room in the
        // layout.
        ejer11.setVisibility(View.GONE);

        final ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        final ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        final ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        final ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The round trip through a string gives duration = 50, which becomes 50000 ms for the
        // first timer.
        String seconds = String.valueOf(50);
        duration = Integer.parseInt(seconds);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // This call must follow the lookup above, because setUpBottomBanner uses mBottomBanner.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so tapping it during a running countdown never starts a
                // second timer alongside the live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copies the time saved by the last live tick. For example, a pause at 23456 ms
                // resumes from 23456, which shows 23 and a progress of 46.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the old timer in case it has not yet reached the tick that would
                    // cancel it.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 50 the divisor is 500, so progress is the percentage
                            // of time left: 50000 ms gives 100, 25000 ms gives 50, and 499 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A finish that arrives after a pause or an exit is ignored, so the screen
                        // does not navigate away on its own.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voz preference is read with a default of true, so voice cues are on until
                // the setting is turned off.
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag. The running timer cancels itself at its next tick,
                // and ticks are requested every 100 ms.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the current timer cancels at its next tick
                // and its finish is ignored.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.pausa);
                    String s2 = ejercicioName;
                    // Speaks the pausa string followed by the current exercise name.
                    ttsManager.initQueue(s+s2);
                }
                // The previous arrow goes to Pause_3, while the next arrow and a finished
                // countdown both go to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // With zero animations the switch to the pause screen is instant, and finish takes
                // this screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.pausa);
                    String s2 = ejercicioNext;
                    // Announces the next exercise, the same cue that a finished countdown gives.
                    ttsManager.initQueue(s+s2);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is never used.
                // The countdown stays paused after the dialog closes until continuar is tapped.
                DialogCerrarRutina cdd =new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                // Sharing also pauses the countdown. The system chooser opens with the title Share
                // with.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // progressBar and textView must be assigned before the timer below starts, because its
        // ticks write to both.
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar mirrored, so it fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 is computed as an int and then widened to long. The result, 50000, fits
        // easily.
        long millis = this.duration * 1000;

        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // The first countdown starts as soon as the screen is created.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here; the countdown is left as it is.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen directly; it opens the
        // exit dialog and pauses instead.
        DialogCerrarRutina cdd =new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so creating it is the only call
     * needed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key also closes it, and the workout stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the workout canceled so a pending tick or finish does nothing. It then
                    // closes every activity of this task's affinity and opens
                    // Clase4Nivel3Entreno2.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This button only dismisses the dialog; the countdown resumes when the
                    // screen's own continuar button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when the countdown reaches zero. It plays the whistle and the voice cue, each only if
     * its setting is on, then moves to Pause_4 without an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The pito preference, on by default, controls the whistle.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String s = getResources().getString(R.string.pausa);
            String s2 = ejercicioNext;
            // Announces the next exercise name, which is the one shown after the Pause_4 screen.
            ttsManager.initQueue(s+s2);
        }
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so the banner's load and close events trigger nothing
        // here.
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
        // The banner is resumed and paused together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer means no tick or finish can run against a destroyed screen. The
        // banner is destroyed afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
