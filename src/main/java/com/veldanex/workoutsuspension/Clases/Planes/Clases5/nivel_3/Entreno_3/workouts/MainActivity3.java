/*
 * Runs one timed exercise screen of a workout: it shows the exercise GIF and name, counts down
 * twenty seconds on a label and a progress bar, and then opens the next pause screen. The isPaused
 * and isCanceled flags are shared by every button, the info and close dialogs, and the timer
 * callbacks. A button only raises a flag, and the running timer cancels itself on its next tick.
 * Resuming builds a new timer from timeRemaining, the value saved by the last tick. Voice prompts
 * and the whistle play only when the "voz" and "pito" preferences allow them, and both default to
 * on. Banner and interstitial ads are loaded alongside the workout.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    public  static  final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    private  TTSManager ttsManager = null;
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by a prev/next jump or the exit dialog, so that the tick
     * and finish callbacks stop without opening another screen.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick, written only while the timer runs; the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the info dialog pauses both the animation and the countdown; only the
                // continue button starts them again.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases5Nivel3Entreno3(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the click listener below can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagenEj3 = findViewById(R.id.ejer3);
        imagenEj3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfoEjercicio = findViewById(R.id.info);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Raising the flag stops the timer on its next tick while the detail screen is in
                // front; the user resumes with the continue button.
                isPaused = true;

                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds, used for the timer's total and as the divisor for progress.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView startButton = findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless something has paused the workout, so a second
                // running timer is never started.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;

                // Cleared so the new timer's callbacks are not cut off by a cancel flag left from
                // before.
                isCanceled = false;

                // The old timer may not have ticked since the pause and cancelled itself, so it is
                // stopped here before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs from the saved remaining time, ticking every 100 ms, with the same tick and
                // finish logic as the first timer below.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                }.start();
                // The voice prompt is queued only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pause only stops the animation and raises the flag; the timer sees the flag
                // within about 100 ms and cancels itself, keeping timeRemaining at its last tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView prevButton = findViewById(R.id.left);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving, so a tick or finish that is still pending
                // neither cancels late nor opens Pause_4 on top of Pause_3.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String exe = ejercicioName;
                    // Announces the pause followed by the name of this same exercise.
                    ttsManager.initQueue(pausa+exe);
                }

                Intent prev = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(prev);
                // Passing 0 and 0 removes the transition animation, so the change of screen is
                // immediate.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String exe = ejercicioNext;
                    // Announces the pause followed by the name of the next exercise.
                    ttsManager.initQueue(pausa+exe);
                }

                Intent prev = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(prev);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shows the confirm-exit dialog and pauses the workout while it is open; its
                // continue button only closes the dialog, so the timer stays stopped until the
                // screen's continue button is pressed.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so the bar empties toward the
        // opposite side as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here, before any listener can run, because every click handler and
        // onCountdownFinish call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int time = duration * 1000;

        // With duration 20, the timer runs 20000 ms. At 12500 ms left the label shows 12500/1000 =
        // 12 and progress is 12500/(20*10) = 62, so the bar moves from 100 down to 0 over the run.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer cannot be stopped from outside, so the flags are checked on each tick
                // and the timer cancels itself when one is set.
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
                // Guards against onFinish firing after a pause or cancel that came too late for a
                // tick to catch.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Closing a shown interstitial requests a new one, so an ad can be loaded again before the
        // next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the exit dialog calls show.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown still depends
        // on isPaused and the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once. It shows the exit confirmation and pauses, just as the
        // close button does.
        new MainActivity3.DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs when the countdown ends without a pause or cancel. It clears the bar, plays the whistle
     * and voice prompt if they are enabled, and replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String exe = ejercicioNext;
            ttsManager.initQueue(pausa+exe);
        }
        Intent next = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers only create
     * it with new and do not keep the instance.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both just dismiss the dialog and leave the
            // workout paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Finishes every activity in this task before the training overview is
                    // started, so back cannot return into the workout.
                    finishAffinity();

                    Intent ActivitySiguiente = new Intent(getApplicationContext(), Clase5Nivel3Entreno3.class);

                    startActivity(ActivitySiguiente);

                    mInterstitialAd.show();

                    // Set last so that any timer callback still pending does not open a pause
                    // screen after the exit.
                    isCanceled = true;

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
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy calls follow the activity lifecycle; the null
        // checks guard against a banner that was never assigned.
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
        // Stops the timer so that its callbacks do not update views or start screens after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used for the first load and again after each interstitial closes, with the same test-device
     * request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
