/*
 * Runs one timed exercise of a workout. It shows the exercise's title, picture and looping GIF
 * from assets, counts down 20 seconds on a text view and a rotated progress bar, and on completion
 * whistles, speaks a cue and hands off to the Pause_3 screen. Two shared flags drive the
 * countdown: isPaused halts it at the next tick while timeRemaining keeps the last ticked value,
 * and isCanceled marks that the screen is being left. The continuar button rebuilds the timer from
 * timeRemaining, the arrow buttons jump to Pause_2 or Pause_3, and back or close opens a dialog
 * for leaving the routine. Voice cues and the whistle follow the "voz" and "pito" preferences,
 * both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All listeners are anonymous inner classes that read and write this activity's fields directly,
 * so the flags below are the only coordination between the buttons and the timer callbacks.
 */
public class MainActivity2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close, back and the arrows, and cleared only by
     * continuar; a tick that sees it true cancels its timer instead of updating the views.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * While true, neither timer callback updates the views or finishes the exercise; it is set
     * when leaving through an arrow or the exit dialog and cleared again by continuar.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the length of the timer that
     * continuar builds; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to the banner's ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the animation and sets isPaused before the info dialog is built, so the
                // countdown stops at its next tick while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno13 infoClases = new DialogInfoClases6Nivel2Entreno13(MainActivity2.this);
            }
        });

        // Set exercise name and GIF
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        // Spoken as the upcoming exercise in the cues from the right arrow and from
        // onCountdownFinish.
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory because the GIF view is fed raw bytes rather than
            // a stream or resource.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Detalles Clases
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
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


        // Must be set before any click can happen, because every voice and whistle check reads
        // these preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Set duration of the exercise
        duration = Integer.parseInt("20");
        //AdMob- Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Set click listener for continuar button
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so a tap mid-count doesn't rebuild the timer from a stale
                // timeRemaining.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;

                // The old timer is cancelled before it is replaced, so only the new one drives the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate. Progress still divides
                // by the full duration, so the bar carries on from where it stopped instead of
                // refilling: 12300 ms left resumes at 61.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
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

                // Start TTS manager and say "weiter"
                if (sharedPref.getBoolean("voz", true)) {
                String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
            }

        }
        });

        // Set click listener for pausa button
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer isn't touched here. Setting isPaused makes its next 100 ms
                // tick cancel it, which leaves timeRemaining at the value from the previous tick.
                gifImageView.stopAnimation();

                // Start TTS manager and say "pausa"
                if (sharedPref.getBoolean("voz", true)) {
                String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });

        // Set click listener for left and right buttons
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first so that a tick or finish arriving afterwards can't
                // reach onCountdownFinish and navigate a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String ejercicioactual = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioactual);
                }
                // Goes to Pause_2 with no transition animation and finishes this activity so it
                // leaves the back stack.
                Intent newIntent= new Intent(MainActivity2.this, Pause_2.class);
                startActivity(newIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead with the same flags and handoff as the left button, but it goes to
                // Pause_3 and announces the next exercise instead of the current one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String ejerciciosuiente = ejercicioNext;
                    ttsManager.initQueue(pausa + ejerciciosuiente);
                }
                Intent newIntent= new Intent(MainActivity2.this, Pause_3.class);
                startActivity(newIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Because isPaused is set,
                // dismissing the dialog leaves the countdown halted until continuar is tapped.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Set click listener for the share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text share through the system chooser; the animation and countdown
                // stay paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        // Initialize progress bar and timer text view
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value drops as time runs out, visually empties
        // from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start countdown timer
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel that lands between the last tick and this callback still stops
                // the handoff to Pause_3.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Continue the GIF animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop the GIF animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: it pauses and asks through the close dialog, the same as the
        // close button.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Holds no state of its own; it only builds and shows the close dialog, whose buttons act on
     * the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Also cancelable by back or an outside tap, which only dismisses it, like the close
            // and continuar buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonGotIt = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flagged as cancelled so that a finish callback can't start Pause_3 while the
                    // routine is being left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Ends this activity and those beneath it in the task before the routine
                    // screen is opened, so back from there doesn't return into the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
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
     * Common end of a completed countdown: it empties the bar, optionally whistles and speaks the
     * next exercise, then replaces this screen with Pause_3 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Start sound pool to run whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
        String pausa = getResources().getString(R.string.pausa);
        String ejerciciosuiente = ejercicioNext;
            ttsManager.initQueue(pausa + ejerciciosuiente);
        }
        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Requests one banner ad at creation; the listener's callbacks are left empty.
     */
    private void setUpBottomBanner() {
        // Make a request for a banner ad.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequest);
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
        // The null checks keep these lifecycle calls from failing if the banner view was never
        // found.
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
        // Any live timer is cancelled before the banner is released when the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
