/*
 * Runs one timed exercise screen: it shows the exercise name, loops a GIF from assets and counts
 * down 20 seconds, then moves on to Pause_4 when the count reaches zero. Pausing works through two
 * shared flags, isPaused and isCanceled, which the button handlers set and each timer tick checks;
 * a tick that sees either flag cancels its timer, leaving timeRemaining at the last value shown.
 * The continue button builds a fresh timer from timeRemaining rather than reusing the stopped one.
 * The arrows, the exit dialog and the back key leave or suspend the countdown through these same
 * flags, while the voice prompts and whistle follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.DialogInfoClases19;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Speech helper, created and initialised near the end of onCreate; the voice prompts in the
     * handlers queue text on it with initQueue.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Countdown length in seconds; it also sets the divisor that maps remaining milliseconds onto
     * a 0 to 100 progress value.
     */
    private int duration ;


    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by any handler that interrupts the exercise; the next tick then cancels its timer and
     * onFinish skips the move to Pause_4. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through an arrow or the exit dialog, so a pending tick or
     * finish can no longer trigger navigation; continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0 and becomes the length
     * of any resumed timer.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and marking the exercise paused before the info dialog opens
                // makes the countdown halt at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases19(MainActivity3.this);

            }
        });

        // Name and description both come from the same string resource; ejercicioNext holds the
        // following exercise, used only in spoken announcements.
        ejercicioName =  getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_11);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory; if the asset cannot be opened the exception
        // is ignored and the view shows nothing.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies so the anonymous click listener below can capture them.
        final String titleText = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = (LinearLayout)  findViewById(R.id.info);
        // Opens the detail screen with the four values as extras, pausing the countdown first.
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent a = new Intent(MainActivity3.this, DetailActivityClases.class);
                a.putExtra("titulo", titleText);
                a.putExtra("desc", description);
                a.putExtra("gif", gifName);
                a.putExtra("video", videoId);
                startActivity(a);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);
        // Always 20 seconds, which gives a 20000 ms countdown below.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

            // Resumes only from a paused state: it restarts the GIF, clears both flags and
            // replaces any old timer with one that runs for timeRemaining milliseconds with a 100
            // ms interval.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    long remaining = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    countDownTimer = new CountDownTimer(remaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Maps remaining time onto 0 to 100: with duration 20 the divisor
                                // is 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms
                                // gives 0.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                // Saved only while running, so a later resume continues from the
                                // last value shown.
                                timeRemaining = millisUntilFinished;
                            }else {
                                // A pause or exit seen at a tick makes this timer cancel itself;
                                // nothing restarts it, and resuming always builds a new one.
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // A paused or cancelled timer must not advance to the next screen.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();

                    // Announces the resumption only when the "voz" preference is on; it defaults
                    // to true when unset.
                    if (sharedPref.getBoolean("voz", true)) {
                        String textToSpeech = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(textToSpeech);
                    }
                }
            });


        ImageView pausa = findViewById(R.id.pausa);

        // Pause only sets the flag; the timer stops at its next tick, and the bar and number keep
        // their last values until continue is pressed.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);

        // Both flags are set before leaving so the running timer cannot also reach onFinish and
        // open Pause_4. The announcement uses the current exercise name, while the right arrow
        // announces the next one.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech =  getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(textToSpeech + next);
                }
                // The left arrow goes to Pause_3 and the right arrow, like a finished countdown,
                // goes to Pause_4.
                Intent a = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(a);
                // Switching with no animation and then finishing removes this screen from the back
                // stack, so returning never lands on a stopped countdown.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech =  getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(textToSpeech + next);
                }
                Intent a = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; continuing inside the dialog only dismisses it, so the
        // countdown stays paused until the continue button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the store page address as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long; a duration of 20 gives
        // 20000.
        long totalMillis = this.duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 19950 ms displays as 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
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
        // Restarts only the GIF when the screen becomes visible again; the countdown stays in
        // whatever state isPaused leaves it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back opens the exit dialog and pauses instead of closing the
        // screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero. It clears the bar, plays the whistle and announces the next
     * exercise when those preferences are on (both default to on), then moves to Pause_4 and
     * closes this screen.
     */
    private void onCountdownFinish() {

        // Cleared explicitly because the last tick can leave a small value: 250 ms left gives 250
        // / 200 = 1.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeech =  getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(textToSpeech + next);
        }

        Intent a = new Intent(this, Pause_4.class);
        startActivity(a);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Builds and shows the exit confirmation inside its constructor; callers only instantiate it
     * and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss the dialog, leaving the flags as
            // the caller set them, so the exercise stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the exercise cancelled so no pending tick or finish navigates, then
                    // finishAffinity closes this activity and those below it in the task before
                    // Clase19Activity opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase19Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device, so ad requests from that device are served as test
        // ads.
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

    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity, so the ad view pauses, resumes and is
        // destroyed along with it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a still-running timer from calling onCountdownFinish after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
