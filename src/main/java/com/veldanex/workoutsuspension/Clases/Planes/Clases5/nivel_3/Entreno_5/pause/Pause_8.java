/*
 * Runs a 50-second rest countdown before the exercise shown in MainActivity8, with its animation,
 * name and details, then opens MainActivity8 and clears the task. Two shared flags steer every
 * timer: isPaused stops the timer on its next tick, and isCanceled also marks that the screen is
 * being left. The pause, info, share, close and back actions set isPaused, and the play button
 * replaces the stopped timer with a new one started from timeRemaining. The side arrows set both
 * flags and open the previous or next exercise, and the close dialog can quit to the plan screen.
 * The "pito" and "voz" settings, both on by default, control the whistle and the spoken cues.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise of MainActivity8. A countdown runs, then moves on to
 * MainActivity8. The side arrows jump back to MainActivity7 or ahead to MainActivity8.
 */
public class Pause_8 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share, close and back actions; cleared only by the play button. Any
     * running timer cancels itself on its next tick while this is true, and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (arrows or the exit button), so a timer that is still
     * pending stops and does not navigate.
     */
    private boolean isCanceled = false;
    /**
     * Rest length in seconds; the progress divisor duration * 10 turns milliseconds into a 0–100
     * scale.
     */
    private int duration;
    /**
     * Last millisecond value seen by a live tick; the play button starts the new timer from it.
     */
    private long timeRemaining = 0L;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left arrow goes back to MainActivity7.
     */
    String ejercicio0Name;

    private TextView textView;
    private ProgressBar progressBar;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the timer before the info dialog is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno5 cuaddialog = new DialogInfoClases5Nivel3Entreno5(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory for GifImageView; if the asset cannot be
        // read, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the click listener below can put them into the detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen; on return, onStart restarts the
                // animation, but the countdown stays stopped until play is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textViewPAush = (TextView) findViewById(R.id.textPausa);
        textViewPAush.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest length; parsed below into duration.
        String time = "50";

        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains the other way as progress falls from 100 toward
        // 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);

        // Fires every 100 ms for duration * 1000 ms, which is 50,000 ms here.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 49,950 ms shows "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 50 the divisor is 500: 50,000 ms gives 100, 25,000 gives 50,
                    // 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pause the timer if the flag is set to true or if isCanceled is set to true
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or exit must neither whistle nor navigate.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    final String ejercicio = ejercicioName;

                    // Speaks the name of the coming exercise as the screen changes.
                    ttsManager.initQueue(ejercicio);

                }

                // Clears the bar before the next screen opens.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears the whole task, so back from MainActivity8 does not return to this rest
                // screen or anything below it.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Close Button => Ask user whether they want to leave or not
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds and shows the exit dialog at once; the instance itself is not kept.
                DialogCerrarRutina cerrarDialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                // The timer stays stopped after the dialog closes; only play starts it again.
                isPaused = true;
            }
        });

        // Share Text Button => Open a dialog and prompt to share
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser takes the foreground.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Play Button => Resume the timer from the remaining time
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while a timer is running, so a second tap cannot start a parallel
                // countdown.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    final String weiter = getResources().getString(R.string.sn_weiter);

                    // Speaks the resume cue before the countdown restarts.
                    ttsManager.initQueue(weiter);

                }

                gifImageView.startAnimation();
                isPaused = false; // Reset the flag
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it again.
                isCanceled = false; // Reset the flag
                // Example: paused at 31,400 ms with "31" shown; the new timer runs 31,400 ms and
                // ends when the first one would have.
                long millisInFuture = timeRemaining; // Use the last recorded time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a new timer from the saved remaining time. The old one is cancelled
                // first, so only one timer runs at a time.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, not by millisInFuture, so the
                            // bar carries on from its paused level instead of refilling: 31,400 /
                            // 500 gives 62.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause the timer if the flag is set to true or if isCanceled is set to true
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicio = ejercicioName;

                            ttsManager.initQueue(ejercicio);
                        }

                        // Clears the bar before moving on, as the first timer does.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pause Button => Pause the current timer
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer cancels itself on its next tick, at most 100 ms later, keeping
                // the timeRemaining from its last live tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);

                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the pending timer cancel itself and skip onFinish, so it cannot
                // open MainActivity8 after going back.
                isPaused = true; // Set the flag to pause the timer
                isCanceled = true; // Set the flag to indicate that the timer is canceled

                if (sharedPref.getBoolean("voz", true)) {

                    final String ejercicio0 = ejercicio0Name;

                    ttsManager.initQueue(ejercicio0);

                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity closes, unlike the finishAffinity in onFinish, so the task
                // below it stays.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Set the flag to pause the timer
                // Stops this countdown so it does not open a second MainActivity8 after the one
                // started below.
                isCanceled = true; // Set the flag to indicate that the timer is canceled

                if (sharedPref.getBoolean("voz", true)) {

                    final String ejercicio = ejercicioName;

                    ttsManager.initQueue(ejercicio);

                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, whether or not the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible; the countdown is not paused here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back action: back shows the exit dialog and pauses instead of
        // leaving.
        DialogCerrarRutina cerrarDialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // The request is tagged with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the banner's outcome does not change how the screen behaves.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity.
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the activity is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so it cannot tick or open MainActivity8 after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog itself; it uses the activity's flags, so it is
     * an inner class.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable: tapping outside or pressing back closes it, which acts like Continue.
            dialog.setCancelable(true);

            // A transparent window background, so only the shapes in the layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button botonfuera = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown remains paused until play is pressed.
                    dialog.dismiss();
                }
            });

            botonfuera.setOnClickListener(new View.OnClickListener() {
                /// Cerrar rutina
                @Override
                public void onClick(View v) {

                    // Stops the timer on its next tick, so its onFinish cannot open MainActivity8
                    // after leaving to the plan screen.
                    isCanceled = true;

                    dialog.dismiss();
                    // Closes this rest screen, then opens the plan overview.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /// Continuar
                    dialog.dismiss();
                }
            });

            // Shown as the last step of the constructor, after all the buttons are wired.
            dialog.show();
        }
    }
}
