/*
 * Runs one timed exercise step of a workout. It shows the exercise's name and looping GIF, counts
 * down 35 seconds on a text label and a progress bar, and then opens the Pause_13 screen. The
 * isPaused and isCanceled flags are shared by every button handler and both timers: handlers set
 * them, and the running timer reacts on its next tick. Continue builds a fresh timer from
 * timeRemaining, the last value an unpaused tick wrote. Speech and a whistle follow the "voz" and
 * "pito" preferences, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The progress formula divides by duration * 10, so it must not be
     * zero.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every handler that covers or leaves the exercise, and cleared only by the continue
     * button. While it is true, the running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right or the exit dialog). It stops onFinish from
     * opening Pause_13 once navigation has started. Continue resets it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and zero until the first such tick.
     * Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView fab = findViewById(R.id.buttonInfoClases);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Covering the screen with the info dialog counts as a pause, so the countdown
                // stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(MainActivity12.this);
            }
        });

        // EJERCICIO GIF
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z83);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These are copied into final locals so the anonymous listener below can capture them. The
        // detail screen receives these four values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageViewT = findViewById(R.id.ejer12);
        imageViewT.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds here. sharedPref is read only for the voice and
        // whistle switches.
        String strDuration = "35";
        duration = Integer.parseInt(strDuration);

        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                // Resuming restarts the GIF and clears both flags before the new timer starts, so
                // its first tick is not cancelled.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;
                // Both flags are false again at this point, so an old timer that had not yet
                // ticked would keep counting. Cancelling it leaves a single timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly; the flag is seen on the next tick,
                        // up to 100 ms later, and at the start of onFinish, and the timer cancels
                        // itself on that tick. timeRemaining keeps the last value written before
                        // that.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the same scale as the first timer. With duration 35, 17500
                            // ms left gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                // Pause saves nothing itself, because timeRemaining already holds the value from
                // the last unpaused tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so a tick or onFinish that still runs neither
                // updates the views nor also opens Pause_13.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeakInicio = getResources().getString(R.string.pausa);
                    String toSpeakNombre = ejercicioName;

                    ttsManager.initQueue(toSpeakInicio + toSpeakNombre);
                }

                // Opens Pause_12 with no transition animation and finishes this screen, so back
                // does not return here.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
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

                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeakInicio = getResources().getString(R.string.pausa);
                    String toSpeakNombre = ejercicioNext;

                    ttsManager.initQueue(toSpeakInicio + toSpeakNombre);
                }

                // Same target as the normal end of the countdown in onCountdownFinish, but without
                // the whistle.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView fabClose = findViewById(R.id.buttonClose);
        fabClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissing this dialog leaves isPaused set, so the user resumes with continue.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        ImageView fabShare = findViewById(R.id.buttonShare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The chooser lets the user pick the target app. The exercise stays paused after
                // they return.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent , "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar shrinks toward the opposite end as its value falls
        // from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are attached. They reach ttsManager only from clicks, which
        // come after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);

        // 35 seconds become 35000 ms. The label shows whole seconds left, so for example 34999 ms
        // reads as 34.
        int timeInMillis = duration * 1000;

        // Progress runs from 100 down to 0 over the exercise duration
        countDownTimer = new CountDownTimer(timeInMillis, 100) {

            @Override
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

            @Override
            public void onFinish() {
                // A pause or navigation that arrives after the last tick still stops the move to
                // Pause_13.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it restarts whenever the screen becomes visible
        // and stops when the screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly. It opens the same exit
        // dialog as the close button and pauses.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows an exit confirmation as soon as it is constructed. No reference is kept, so
     * creating it is the whole call.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button si = (Button) dialog.findViewById(R.id.buttonSalir);
            Button no = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog leaves isPaused true, so continue must be pressed to
                    // resume.
                    dialog.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled keeps the countdown from opening Pause_13 while the task is torn
                    // down. finishAffinity closes this screen and those below it in the task
                    // before Clase6Nivel1Entreno11 starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Like the close icon, this leaves the countdown paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // The last tick may have left a value above zero, so the bar is set to 0 explicitly.
        progressBar.setProgress(0);

        // Whistle and voice are independent switches, and each is on by default.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String toSpeakInicio = getResources().getString(R.string.pausa);
            String toSpeakNombre = ejercicioNext;

            ttsManager.initQueue(toSpeakInicio + toSpeakNombre);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        // DESABILITAR TRANSICION
        overridePendingTransition(0, 0);
        // Finishing keeps back from returning to a completed exercise.
        finish();
    }

    // ADS
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device for ad loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Testing Ad
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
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

        // The null checks guard the ad calls in case the view is not found in the layout.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further callbacks once the screen is destroyed, including a late
        // onFinish that would open Pause_13.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
