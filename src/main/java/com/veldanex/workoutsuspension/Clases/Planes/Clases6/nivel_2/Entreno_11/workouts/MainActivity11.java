/*
 * Runs one timed exercise screen in a workout. It shows the exercise's animated GIF, name and tool
 * icon, counts down 40 seconds with a progress bar and a seconds label, and then hands off to a
 * pause screen. The click listeners and the countdown callbacks share three fields: isPaused,
 * isCanceled and timeRemaining. Each action that pauses or leaves the screen sets isPaused, and
 * the running timer notices this on its next tick and cancels itself, so timeRemaining keeps the
 * last value shown. Continue builds a fresh timer from timeRemaining. The arrows, the end of the
 * countdown and the exit dialog each leave the screen, and spoken prompts go through TTSManager
 * when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Filled in onCreate. The right arrow and the end of the countdown speak ejercicioNext, while
     * the left arrow speaks ejercicioName.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice each time the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor (duration * 10), so
     * it must not be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Read on every tick. Once it is true, the timer's next tick cancels the timer and its
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when the screen is being left for good (either arrow, or Exit in the dialog).
     * Continue clears it along with isPaused.
     */
    private boolean isCanceled = false; // To track if CountDownTimer is canceled
    /**
     * Last millisUntilFinished seen by a live tick. Continue starts its new timer from here, so a
     * pause at 25300 ms resumes with a 25300 ms timer.
     */
    private long timeRemaining = 0; // Store the time remaining when paused

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only. A configuration change would rerun onCreate, which starts a fresh
        // full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the way the pause button does, but with no voice prompt. The screen's
                // Continue button is what resumes afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(MainActivity11.this);
            }
        });
        // Fixed content for this exercise: string resources supply the texts, and an asset file
        // name points to the GIF.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the exception is swallowed and the view stays empty while the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer11);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF and video extras. The
                // countdown stays paused after returning until Continue is pressed.
                Intent i = new Intent(MainActivity11.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is parsed from the fixed string "40". Changing it also rescales the
        // progress bar, because progress divides by duration * 10.
        String ejerSeg = "40";
        duration = Integer.parseInt(ejerSeg);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner must be looked up before setUpBottomBanner, which loads an ad into it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset isCanceled when "Continue" is pressed

                // The old timer is cancelled before the field is replaced, so onDestroy only has
                // to cancel the one stored here.
                if (timer != null) {
                    timer.cancel();
                }
                // Start or resume the CountDownTimer
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            // If paused or canceled, cancel the CountDownTimer and return
                            cancel();
                        } else {
                            // The label shows whole seconds, rounded down: 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0..100. With duration 40 the divisor is 400,
                            // so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends after a pause or an exit must not navigate. Only an
                        // uninterrupted run reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        // Handle what happens when the countdown is complete
                        onCountdownFinish();
                    }
                };
                timer.start();

                // A missing "voz" key counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and stops the GIF. The timer cancels itself on its next
                // tick, and timeRemaining keeps the last ticked value for Continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the CountDownTimer when transitioning to the previous screen
                isPaused = true;
                // Both flags are set so the timer stops ticking and its onFinish returns early
                // once this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.pausa);
                    String names = ejercicioName;
                    // The prompt and the name are joined with no separator.
                    String text = (myString + names);
                    ttsManager.initQueue(text);
                }
                // The left arrow goes to Pause_11 and reads out this exercise's name, not the next
                // one.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the CountDownTimer when transitioning to the next screen
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.pausa);
                    String names = ejercicioNext;
                    String text = (myString + names);
                    ttsManager.initQueue(text);
                }
                // The right arrow goes to the same Pause_12 screen as a completed countdown, and
                // it also announces ejercicioNext.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The timer stays paused whichever
                // dialog button is chosen: Continue in the dialog only dismisses it, and the
                // screen's own Continue button resumes.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn reversed as its value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The listeners above reach ttsManager only when clicked, which happens after onCreate has
        // assigned it here.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize the CountDownTimer with the initial duration
        long initialDuration = duration * 1000;
        // Ticks every 100 ms. Its body matches the Continue timer, so both update the same label,
        // bar and timeRemaining.
        timer = new CountDownTimer(initialDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // If paused or canceled, cancel the CountDownTimer and return
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update remaining time
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Handle what happens when the countdown is complete
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility, starting in onStart and stopping in onStop. onStart does not
        // clear isPaused, so after returning from another screen the GIF plays while the countdown
        // stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses, instead of leaving the screen.
        new MainActivity11.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when a timer reaches zero without being paused. The whistle and the voice prompt
     * each follow their own preference, both defaulting to on. The screen then moves to Pause_12
     * and closes, so Back does not return to it.
     */
    private void onCountdownFinish() {
        // Reset the progress, announce the next exercise and start the next activity
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String myString = getResources().getString(R.string.pausa);
            String names = ejercicioNext;
            String text = (myString + names);
            ttsManager.initQueue(text);
        }
        startActivity(new Intent(this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads it. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest mBottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mBottomAdRequest);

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
        // The banner is assigned in onCreate. The null check covers lifecycle calls made if that
        // lookup returned nothing.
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
        // Cancels the timer held in the field so its callbacks cannot touch views or navigate
        // after destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close-workout dialog as a side effect of construction. Callers do not
     * keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside the dialog dismisses it, the same as the close icon and the
            // Continue button.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imgClose = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog
                    .findViewById(R.id.buttonContinuar);
            imgClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The flag stops any timer callback from navigating. finishAffinity
                            // then closes this activity and the ones below it in the task, and
                            // Clase6Nivel2Entreno11 is started afresh.
                            isCanceled = true; // Set isCanceled to true when "Exit" is pressed
                            dialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                        }
                    });

            buttonContinue
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();

        }
    }

}
