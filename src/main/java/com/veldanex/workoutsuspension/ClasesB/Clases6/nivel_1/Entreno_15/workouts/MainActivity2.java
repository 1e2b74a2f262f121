/*
 * Runs one timed suspension exercise: it shows the exercise title and an animated GIF from assets,
 * then counts down 35 seconds on a progress bar and a seconds label. The shared flags isPaused and
 * isCanceled, together with timeRemaining, link the play, pause, navigation and close controls to
 * the timer callbacks, which stop themselves when either flag is set. When the countdown ends, or
 * the right arrow is pressed, it optionally whistles and speaks the next exercise, then replaces
 * itself with Pause_3. The left arrow goes to Pause_2 instead, and the close dialog can leave for
 * Clase6Nivel1Entreno15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * The GIF view, progress bar and timer label are fields because both countdown timers'
     * callbacks update them long after onCreate has returned.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the first timer's length (duration * 1000 ms) and is
     * also the progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Set by every control that interrupts the exercise. The next timer tick sees it and cancels
     * that timer, and only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left for another one, so that a late onFinish cannot
     * launch Pause_3 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. Resuming builds a new timer from this value.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView  buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and marks the timer paused, so the
                // countdown waits until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_17);

        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // The click listener below captures these four local copies, which are sent as extras to
        // the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView herramienta = findViewById(R.id.ejer2);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonVideo = findViewById(R.id.info);
        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives duration = 35, so the timer runs for 35000 ms.
        duration =  Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Button to resume the countdown timer
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play does nothing unless something has paused the exercise, so a second timer
                // never starts alongside a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before a replacement is created, so only one
                // timer writes to the label and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming cancels the earlier timer and starts a fresh one from the last saved
                // remaining time. Both flags are cleared first so the new timer's ticks run.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update progressBar and textView
                            String textViewText = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(textViewText);
                            // Gives a value from 100 down to 0. With duration 35 the divisor is
                            // 350, so 35000 ms left gives 100 and 17500 ms gives 50. The same
                            // formula appears in the first timer.
                            int progressBarValue = (int) ((millisUntilFinished / ((duration * 10))));
                            progressBar.setProgress(progressBarValue);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // If the timer was stopped by a pause or by navigation, finishing must not
                        // move on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference is set to false. The resume phrase is
                // queued after the new timer has started.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Button to pause the countdown timer
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and does not cancel the timer itself. The next onTick
                // sees isPaused, cancels the timer, and leaves timeRemaining at the last value
                // saved.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any timer callback that is still pending
                // neither updates the UI nor launches Pause_3.
                isPaused = true;
                isCanceled = true; // Set the canceled flag to true
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed by the current exercise name.
                    // The right button and onCountdownFinish use the next exercise's name instead.
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable animation
                // Finishing removes this exercise from the back stack, so going back from the
                // pause screen does not return here.
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Set the canceled flag to true
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Skipping ahead leads to the same screen that the timer opens when it runs out on
                // its own.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable animation
                finish();
            }
        });



        ImageView b = findViewById(R.id.buttonClose);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown while the exercise is paused. Dismissing it does not
                // resume the timer, so the user must press play.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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
        });

        // Initialize the progressBar and textView
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty from the opposite side as the value falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created before the first timer starts, but the play, pause and
        // arrow handlers only call it later, on user clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer here
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update progressBar and textView
                    String textViewText = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(textViewText);
                    int progressBarValue = (int) ((millisUntilFinished / ((duration * 10))));
                    progressBar.setProgress(progressBarValue);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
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
        // The animation restarts every time the activity becomes visible again, and onStop stops
        // it. The timer is not affected by either call.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the exercise and asks for
        // confirmation through the close dialog.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It clears the bar, plays the
     * whistle if "pito" is on (default true), speaks the next exercise if "voz" is on, and then
     * moves to Pause_3.
     */
    private void onCountdownFinish() {
        // Reset progressBar to 0
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            text = text + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Launch the next activity
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // disable animation
        finish();
    }

    /**
     * A helper that builds and shows the confirmation dialog as soon as it is constructed. The
     * calling code keeps no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled is set before the activity is torn down, so a pending onFinish
                    // cannot start Pause_3. finishAffinity then closes every activity in this task
                    // before Clase6Nivel1Entreno15 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device, and the ad is loaded before the
        // listener is attached.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            // Code to be executed when an ad finishes loading.
            @Override
            public void onAdLoaded() {

            }

            // Code to be executed when the ad is closed.
            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover these lifecycle callbacks when the banner field was never
        // assigned.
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
        // The timer is cancelled here so that it cannot tick or finish against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
