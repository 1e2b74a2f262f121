/*
 * Runs a ten-second rest screen before the next exercise. It shows that exercise's name and GIF,
 * counts down on a text view and a progress bar, then optionally whistles and speaks the name and
 * opens MainActivity15. Every click handler and timer callback shares two flags: any pause or exit
 * sets isPaused, and the timer cancels itself on its next tick. timeRemaining keeps the last
 * tick's value, and the continue button builds a fresh timer from it. Skip buttons jump back or
 * forward, an inner dialog confirms leaving the routine, and an ad banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Set by every button that interrupts or leaves the countdown, and by back. Read by onTick,
     * onFinish and the continue button, which acts only while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, by the skip buttons and the exit dialog, so that onFinish
     * returns early and can't open MainActivity15 over the new screen. The continue button clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, for example 6400 after pausing at 6.4 s. The
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds. It is used to build the timer and also as the divisor in the
     * progress calculation.
     */
    private int duration;

    /**
     * ejercicio0Name is the exercise before this rest, spoken when moving back. ejercicioName is
     * the exercise after it, used for the title and for spoken announcements.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;

    /**
     * Sent as the test device id in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        // Pauses before opening the exercise list, so the countdown stops on its next tick.
        // Closing that dialog doesn't unpause; only the continue button resumes.
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        // Both the name and the description come from trx_06. The GIF file name and the video id
        // are passed unchanged to the detail screen.
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset is ignored, leaving the view empty while the rest of
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        final ImageView imageV = findViewById(R.id.ejer8);
        imageV.setImageResource(R.drawable.ic_ejercicios);
        imageV.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // The listener captures these final local copies, so the extras it sends are the values
        // held at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with extras under the keys titulo, desc, gif and video.
                // This activity stays underneath, and the countdown is still paused on return.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);

        // Timer duration in seconds
        duration = Integer.parseInt("10");

        // Initialize the progress bar and timer
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a countdown timer that ticks every 100 ms
        long totalDurationInMillis = duration * 1000;

        // The total is 10 * 1000 = 10000 ms, with 100 ms ticks. A running tick shows whole seconds
        // by integer division, so 7300 ms shows 7. Progress is millisUntilFinished / (duration *
        // 10), the percent of the full duration still left: 7300 / 100 = 73.
        countDownTimer = new CountDownTimer(totalDurationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Update the text view with the current countdown value
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate and set progress bar progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Once either flag is set, the next tick cancels this timer instead of
                    // updating it, so timeRemaining keeps the previous tick's value.
                    this.cancel(); // Pause the timer
                }

            }

            @Override
            public void onFinish() {
                // Guard so that a timer reaching zero after a pause or exit doesn't whistle, speak
                // or navigate.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to true when never stored, so the whistle and the
                // voice stay on until the user turns them off.
                if (sharedPref.getBoolean("pito",true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz",true)) { String name = ejercicioName; ttsManager.initQueue(name); }

                // Set the progress bar to empty
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. Going back from the next exercise therefore doesn't return to this
                // rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog opens before the flag is set; either way, the timer stops on its next
                // tick.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses, then hands a plain-text message to the system chooser. The countdown
                // stays paused after returning.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView imageViewContinue = findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the countdown is running, so repeated taps can't start a
                // second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz",true)) { String name = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(name); }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer may not yet have reached the tick where it cancels itself. Now
                // that both flags are false it would keep running alongside the new one, so it is
                // cancelled explicitly.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining: pausing at 6400 ms gives a new 6400 ms timer.
                // Progress still divides by duration * 10, so the bar continues from 64 instead of
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // Update the text view with the current countdown value
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate and set progress bar progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel(); // Pause the timer
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer, guarded by the same flags.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Announce the next exercise
                        if (sharedPref.getBoolean("voz",true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        // Set the progress bar to empty
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView buttonPauseClase = findViewById(R.id.pausa);
        buttonPauseClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only stops the GIF and sets the flag; the timer itself stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) { String name = getResources().getString(R.string.sn_pause); ttsManager.initQueue(name); }

            }
        });

        ImageView buttonLeftClase = findViewById(R.id.left);
        buttonLeftClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so the running timer neither updates nor opens MainActivity15
                // after moving back to MainActivity7. finish() closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) { String name = ejercicio0Name; ttsManager.initQueue(name); }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRightClase = findViewById(R.id.right);
        buttonRightClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Skips the rest at once, going to the same next screen as onFinish. It plays no
                // whistle and uses finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) { String name = ejercicioName; ttsManager.initQueue(name); }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly. It opens the same exit confirmation as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set the outer isCanceled and finish the activity.
     * Constructing it shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the run as cancelled before finishing, so the timer's callbacks can't
                    // open the next exercise. It then opens Clase5Nivel1Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Only closes the dialog. isPaused stays true, so the countdown resumes only
                    // through the continue button.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    private void setUpBottomBanner() {
        // Builds one request marked with DEVICE_ID and loads it into the banner. The listener's
        // callbacks are empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        if (mBottomBanner != null) {
            // Resumes the banner together with the activity; onPause pauses it the same way.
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
        // Cancelling the timer here keeps its callbacks from touching views or starting activities
        // after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
