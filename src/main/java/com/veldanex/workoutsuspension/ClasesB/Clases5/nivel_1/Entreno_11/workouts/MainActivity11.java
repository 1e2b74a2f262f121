/*
 * Runs a later timed step of the same workout. It shows the exercise and its GIF, counts down 35
 * seconds in 100 ms ticks, and on completion or on the forward button opens Pause_12. The
 * back-arrow button instead goes to Pause_11. Clicks stop and resume the countdown only through
 * the isPaused and isCanceled flags, which each tick checks; timeRemaining keeps the position so a
 * paused run can restart from where it stopped. Leaving through the exit dialog clears the
 * activity stack and reopens the class screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Test-device identifier added to the banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise data set once in onCreate. ejercicioNext is announced when moving forward, and
     * ejercicioName when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Checked by every tick of the running timer. Setting it stops the timer on the next tick, not
     * immediately.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Blocks both ticks and onFinish, so a screen that is navigating away cannot also trigger
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last time written by an active tick, used as the length of the restarted timer.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // INFO
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and pauses the countdown before the info dialog is constructed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno11(MainActivity11.this);
            }
        });

        // Ejercicio
        ejercicioName = getResources().getString(R.string.trx_21);
        // The description is read from the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_21);
        ejercicioGif = "trx_21.gif";
        ejercicioVideo = "WNcOTAtM6n4";
        ejercicioNext = getResources().getString(R.string.trx_02);

        // IMAGE
        // Inflate the background image
        final ImageView bg = (ImageView) findViewById(R.id.image);
        bg.setImageResource(R.drawable.clases_b_05);

        // TITLE
        // Set the title of the workout
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // GIF
        // Load the exercise gif from the assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // Reads the GIF asset fully into a byte array. If reading fails the exception is
            // ignored and the step runs without animation.
            inputStream = getAssets().open(ejercicioGif); //Gif Asset
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // INFO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // ICON
        // Inflate the workout's icon image
        final ImageView ejercicio = (ImageView) findViewById(R.id.ejer11);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        // Check if info view was clicked
        LinearLayout mInfoView = (LinearLayout) this.findViewById(R.id.info);
        mInfoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // GO TO INFO
                Intent ejercicio = new Intent(MainActivity11.this, DetailActivityClases.class);
                ejercicio.putExtra("titulo", titulo);
                ejercicio.putExtra("desc", desc);
                ejercicio.putExtra("gif", gif);
                ejercicio.putExtra("video", video);
                MainActivity11.this.startActivity(ejercicio);
            }
        });

        // SharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // DURATION
        String tiempo;
        tiempo = "35";
        // Parses the fixed "35" into seconds. It sets the first timer's length and the progress
        // scale.
        duration = Integer.parseInt(tiempo);

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Check if play button was clicked
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The early return keeps a second press during a run from starting another timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the saved position. For example, a pause at 12,300 ms gives a
                // 12,300 ms timer that shows 12 and a progress of 12300 / 350 = 35.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    // Any earlier timer object is cancelled before it is replaced, so only one can
                    // drive the views.
                    countDownTimer.cancel();
                }
                // RESTART
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            // duration * 10 = 350 for 35 seconds, so 35,000 ms maps to 100 and 0
                            // ms to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Paused or cancelled since the last tick; the timer stops itself, and
                            // timeRemaining keeps the last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Only an uninterrupted timer may advance to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // If "voz" in settings is true => Vocal
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // Check if pause button was clicked
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation stops now; the countdown stops within one 100 ms tick when it
                // reads isPaused.
                gifImageView.stopAnimation();

                // If "voz" in settings is true => Vocal
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        // PREVIUS
        final ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any running timer cancels itself on its next tick.
                // Otherwise its onFinish could still open Pause_12 after this screen has finished.
                isPaused = true;
                isCanceled = true;

                // If "voz" in settings is true => Vocal
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    // Going back announces this step's own name rather than the next one.
                    String proximo = ejercicioName;
                    ttsManager.initQueue(voz + proximo);
                }

                // Goes back to the Pause_11 screen. finish removes this step so it is not left on
                // the back stack.
                Intent proximo = new Intent(MainActivity11.this, Pause_11.class);
                MainActivity11.this.startActivity(proximo);
                overridePendingTransition(0, 0); // To remove animations

                finish();
            }
        });

        // NEXT ACTIVITY
        // Check if forward button was clicked
        final ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops the running timer from also reaching onCountdownFinish
                // and starting a second Pause_12.
                isPaused = true;
                isCanceled = true;

                // If "voz" in settings is true => Vocal
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String proximo = ejercicioNext;
                    ttsManager.initQueue(voz + proximo);
                }

                Intent proximo = new Intent(MainActivity11.this, Pause_12.class);
                MainActivity11.this.startActivity(proximo);
                overridePendingTransition(0, 0); // To remove animations

                finish();
            }
        });

        // EXIT
        // Check if close button was clicked
        final ImageView botonCerrar = (ImageView) findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses; isCanceled stays false, so after dismissing the dialog, play
                // resumes from timeRemaining.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Check if share button was clicked
        final ImageView botonCompartir = (ImageView) findViewById(R.id.buttonShare);
        botonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text store-page message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction. The bar and the text view are bound
        // before the timer starts, because ticks write to both.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // SPEAK
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Used here only as a multiplier, giving 35 * 1000 = 35,000 ms. The tick interval passed
        // to the timer is 100 ms.
        int countDownInterval = 1000; // 1 second
        long millisInFuture = duration * countDownInterval;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The same pause and cancel test as the restarted timer, so both timers stop in
                // the same way.
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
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

    // To start gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown waits for
        // play.
        gifImageView.startAnimation();
    }


    // To stop gif
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    // When BackButton is pressed, dialogbox comes up
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the step.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // After onFinish => Vocal & start new activity
    private void onCountdownFinish() {
        // Runs only from an uninterrupted onFinish. It empties the bar, plays the whistle and
        // announces the next exercise if enabled, then replaces this screen with Pause_12.
        progressBar.setProgress(0);

        // If "pito" in settings is true => Beep
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(MainActivity11.this.getApplicationContext());
        }

        // If "voz" in settings is true => Vocal
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String proximo = ejercicioNext;
            ttsManager.initQueue(voz + proximo);
        }

        // Go to the next pause screen
        startActivity(new Intent(this, Pause_12.class));
        overridePendingTransition(0, 0); // To remove animations
        finish();
    }

    // DIALOG EXIT
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself. Cerrar and Continuar only dismiss it
         * and leave the step paused, so play is needed to continue.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Cancels the stopped timer for good, then finishAffinity closes this task's
                    // activities before the class screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Loads the bottom banner with the test-device request; its listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Keeps the banner's state in step with the activity lifecycle; the null check covers a
        // call before the banner is bound.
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
        // Stops the countdown so no tick or onFinish can touch views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
