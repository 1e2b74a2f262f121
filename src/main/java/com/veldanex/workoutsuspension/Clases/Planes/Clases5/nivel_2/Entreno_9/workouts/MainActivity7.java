/*
 * Runs one timed step of a sequence: it shows a title, a looping GIF read from assets and a
 * 40-second countdown as a number and a progress bar, then replaces itself with a rest screen. The
 * countdown state is shared through isPaused, isCanceled, timeRemaining and countDownTimer.
 * Pause-type actions only set isPaused, and the running timer cancels itself on its next tick. The
 * continue button then builds a fresh timer from the saved remaining time. The left arrow leads to
 * Pause_7, while the right arrow and the natural end lead to Pause_8, each optionally speaking a
 * cue. Back and the close button open an inner confirm dialog that can exit to
 * Clase5Nivel2Entreno9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Text for this step, filled once in onCreate. ejercicioName is spoken by the left arrow,
     * ejercicioNext by the right arrow and at the end of the countdown, and ejercicioGif names the
     * asset loaded into the GIF view.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is set to 40 in onCreate and used both for the start time
     * (40 × 1000 = 40000 ms) and as the divisor in the progress formula.
     */
    private int duration;
    /**
     * Set by the info, detail, pause, arrow, share, close and back actions, and cleared only by
     * the continue button. A running timer that sees it true cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * The timer that is currently counting, kept so continue and onDestroy can cancel it. Each
     * continue replaces it with a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (either arrow, or exit in the close dialog), so a late
     * tick or finish callback neither updates views nor navigates a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView button = findViewById(R.id.buttonInfoClases);

        // Stops the animation and holds the countdown before showing the info dialog. Nothing here
        // resumes it, so the user has to press continue afterwards.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases5Nivel2Entreno9(MainActivity7.this);

            }
        });


        // Each chained assignment fills a field and a final local at once. The finals are what the
        // anonymous detail listener below captures.
        final String titulo = ejercicioName = getResources().getString(R.string.z102);
        final String desc = ejercicioDesc = getResources().getString(R.string.Desc_z102);
        final String gif = ejercicioGif= "z102.gif";
        final String video =  ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext =  getResources().getString(R.string.z37);









        // Thumbnails ejer11 to ejer15 are set to GONE, so they also take no space in the layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        TextView titl = findViewById(R.id.titulo);
        titl.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // can't be opened, the IOException is swallowed, so the view stays without animation while
        // the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ej7 = findViewById(R.id.ejer7);
        ej7.setImageResource(R.drawable.ic_tool_8);



        LinearLayout info = findViewById(R.id.info);
        // Holds the countdown and opens the detail screen with the title, description, GIF asset
        // name and video id under the keys titulo, desc, gif and video. On return the countdown
        // stays paused, though onStart restarts the GIF.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the voz switch (spoken cues) and the pito switch (whistle).
        // Both are read with a default of true, so cues play unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing this fixed string always yields 40.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so pressing continue during a running countdown can't
                // start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field. Example: if the screen was paused at 23450
                // ms, the new timer starts from 23450 ms and the display shows 23.
                final long[] timeRemaining = {MainActivity7.this.timeRemaining};

                // Cancels the old timer first so the old and the new timer don't both tick and
                // both reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                CountDownTimer[] timer = new CountDownTimer[]{new CountDownTimer(timeRemaining[0], 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percent of time remaining. A duration of 40 gives a
                            // divisor of 400, so 40000 ms → 100, 23450 ms → 58 and 399 ms → 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel seen here stops this timer for good, and a later
                            // continue builds a new one.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after pausing or leaving is ignored, so the screen
                        // doesn't navigate.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }};
                timer[0].start();
                countDownTimer = timer[0];
                // The resume cue is spoken only when the voz preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        final ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag. The timer keeps running until its next tick sees it and
                // cancels itself, so timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the old timer's pending tick or finish
                // does nothing once this screen is replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String postText = ejercicioName;
                    // The cue is the pausa string followed directly by the current step's name,
                    // with no separator added.
                    ttsManager.initQueue(text + postText);
                }
                // The left arrow goes to Pause_7. The right arrow and the natural end of the
                // countdown both go to Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // A zero transition makes the swap to the rest screen instant, and finish()
                // removes this screen so back doesn't return to it.
                overridePendingTransition(0, 0);
                finish();


            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Unlike the left arrow, this cue names the following step.
                    String postText = ejercicioNext;
                    ttsManager.initQueue(text + postText);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the confirm dialog and holds the countdown. Dismissing the dialog leaves the
        // countdown paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });



        final ImageView imageShare = findViewById(R.id.buttonShare);
        // Holds the countdown and offers a fixed plain-text link through the system chooser.
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                //share
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite end. With the progress formula it
        // starts near 100 and falls to 0.
        progressBar.setRotation(180);

        // These views and the TTS manager are assigned after the listeners above, which works
        // because listeners run only on clicks after onCreate returns. They must exist before the
        // first timer starts, since onTick writes to them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // declare timer
        long maxDuration = duration * 1000; // duration is in seconds
        // For a duration of 40 this is 40000 ms.
        long timeRemaining = maxDuration;

        // Uses the same tick and finish logic as the continue timer. This one starts once when the
        // screen is created.
        CountDownTimer[] timer = new CountDownTimer[]{new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // calculate percentage of time remaining
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // store the remaining time so the timer can be resumed
                    MainActivity7.this.timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // when timer finishes, set progress to zero
                onCountdownFinish();
            }
        }};
        timer[0].start();
        // Stored so continue and onDestroy can cancel it.
        countDownTimer = timer[0];

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It opens the confirm
        // dialog and pauses instead.
        new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero without being cancelled. It plays the whistle and the
     * spoken cue, each only if its preference is on, then replaces this screen with Pause_8.
     */
    private void onCountdownFinish(){
        // Forces the bar to empty, since the last tick may have left it above 0.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());//tono
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String postText = ejercicioNext;
            ttsManager.initQueue(text + postText);
        }
        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The banner loads once here, and both
        // listener callbacks are left empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // Cancels the countdown so it stops ticking after the screen is gone, then destroys the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the confirm dialog inside its constructor, so callers only create an
     * instance. Close and continue just dismiss it, which leaves the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss the dialog, the same as the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left before finishAffinity clears this task's
                    // activities. A pending tick or finish then does nothing, and the plan screen
                    // is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));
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


}
