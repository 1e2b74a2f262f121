/*
 * Runs a 35-second rest before exercise trx_10 and moves on to MainActivity12 when the time is up.
 * onCreate fills in the title, animation, track marker and ad banner, then starts countDownTimer.
 * On each tick, countDownTimer shows whole seconds and a progress value. Clicks and timer
 * callbacks talk through isPaused, isCanceled and timeRemaining. Stopping actions set isPaused so
 * the running timer cancels itself, and continuar replaces it with a fresh timer for the time
 * saved. The end of the countdown, or the arrows, hands over to MainActivity12 or back to
 * MainActivity11. The back key and the close button open a dialog that can exit to
 * Clase5Nivel3Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Named as the test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is spoken when the left arrow goes back to MainActivity11. The other four
     * belong to trx_10, the exercise after this pause, and feed the title, the animation and the
     * detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Raised by most buttons and by back, and lowered only by continuar. While it is up, ticks
     * cancel the timer instead of updating the display.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only by the arrows and the dialog's exit button, all of which leave this screen, so
     * no timer callback acts after that.
     */
    private boolean isCanceled = false;
    /**
     * Time left at the last unpaused tick, 0 until the first one. continuar restarts the countdown
     * with this many milliseconds.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before constructing the info dialog. Closing that dialog does not clear
                // isPaused, so continuar is still needed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        // Asset file for the animation, also sent to the detail screen as the "gif" extra.
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The asset is read fully into memory before the gif view gets it. If it fails to
            // open, the exception is caught and the view is left empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer12 slot of the track red to mark the current position; SRC_IN recolors the
        // icon and keeps its outline.
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

        // Captured by the info listener below, which needs final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is stopped before the detail screen covers this one, and stays
                // stopped on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Must be found before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner(); //Banner Activity

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal, so the pause is 35 seconds.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The half turn makes the bar empty from the opposite side while the value drops from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down the preparation pause before the next exercise, ticking every 100 ms. The
        // flags are checked on each tick and at the start of onFinish, so a pause takes effect on
        // the next tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Division happens before the string concatenation: 9,999 ms left shows "9".
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 35 the divisor is 350: 35,000 ms gives 100, 7,000 ms gives 20
                    // and the last 349 ms give 0.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Only unpaused ticks store the time, so the value survives a pause for
                    // continuar.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The stored time stays at its last unpaused value after this cancel.
                    cancel();
                }
            }

            public void onFinish() {
                // A pause arriving after the last tick stops the move to MainActivity12 here.
                if (isPaused || isCanceled) return;

                // A missing "pito" or "voz" preference reads as true, so sound and voice are on by
                // default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so back from
                // MainActivity12 does not come here.
                finishAffinity();
            }
        }.start();

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the pause flag is set. Because flags are only read on
                // timer ticks and at the start of onFinish, this order has no effect on when the
                // countdown stops.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the share chooser opens, so the countdown cannot expire behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example of a resume: paused at 20,499 ms, the new timer runs 20,499 ms and
                // starts by showing 20 with progress 20,499 / 350 = 58.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Cleared so the new timer's ticks are not cancelled by a flag left from earlier.
                isCanceled = false;

                // Cancelled before the field is replaced, so onDestroy always stops the timer that
                // is actually running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            // Keeps the saved time current, so pausing and resuming more than once
                            // carries on from the latest point.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        // Empties the bar just before the hand-off.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No guard here, so pressing pause again only repeats the spoken message.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the running timer cancels itself instead of also
                // opening MainActivity12 later.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Goes back to the previous exercise. finish() closes only this activity.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised for the same reason as on the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                // Skips the rest of the pause. Unlike the timer's finishAffinity, this leaves the
                // activities below in the task.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen is shown again, without clearing isPaused, so the
        // countdown stays held until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action: super is not called, the close dialog opens and the
     * countdown pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Declared after onCreate but visible in the whole class; onCreate assigns it before
     * setUpBottomBanner uses it.
     */
    private AdView mBottomBanner;

    // Create Banner Settings
    private void setUpBottomBanner() {
        // Builds a request that names DEVICE_ID as a test device and loads it. The listener's two
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    public void onResume() {
        super.onResume();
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

    /**
     * Stops the current timer, which may be the one continuar created.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner, not static, so its buttons can set isCanceled and call finish and startActivity. The
     * constructor does all the work and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog as well, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raised before leaving so a pending tick or onFinish does nothing. finish()
                    // does not stop this method, so Clase5Nivel3Entreno1 still opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses. The countdown resumes when the screen's own continuar button
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
