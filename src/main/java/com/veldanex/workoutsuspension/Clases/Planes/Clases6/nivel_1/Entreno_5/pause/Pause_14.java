/*
 * Runs the timed "get ready" pause before the next exercise in a sequence of screens: it shows
 * that exercise's name, GIF and details link, counts down 60 seconds, then hands over to
 * MainActivity14. The countdown, the GIF and the buttons coordinate through three fields. isPaused
 * and isCanceled stop the active timer at its next tick and silence its onFinish, and
 * timeRemaining records where an unpaused tick last left off. Continue replaces the stopped timer
 * with a new one built from timeRemaining, so pausing and resuming means discarding and recreating
 * timers rather than suspending one. Whistle and voice cues follow the "pito" and "voz"
 * preferences, and the bottom banner ad is tied to the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Fields are needed because the listeners and timers created in onCreate keep reading and changing
 * them after onCreate returns.
 */
public class Pause_14 extends AppCompatActivity {
    // UNIT ADS
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Name of the previous exercise, spoken only when the left arrow is used.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise: shown as the title, passed to the detail screen and spoken on
     * finish or skip.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TextView textView;
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Only the continue button clears this flag; every other control that interrupts the screen
     * sets it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right arrows and by the dialog's exit button; it is what keeps a stopped
     * timer's onFinish from navigating after one of those has already left.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last unpaused tick's remaining milliseconds, 0 before any tick; it is the length
     * given to the timer continue builds.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // START INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa Gif
                gifImageView.stopAnimation();
                // Stopping here, instead of letting the 60 seconds run on, means the info dialog
                // cannot be overtaken by a jump to the exercise screen.
                isPaused = true;

                DialogInfoClases6Nivel1Entreno5 dialogInfoClases6Nivel1Entreno5 = new DialogInfoClases6Nivel1Entreno5(Pause_14.this);
            }
        });
        // END INFO


        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";


        // SET TITULO
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);


        // SET GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF view works from a byte array, so the asset stream is read fully; on an
            // IOException nothing is set and the screen carries on without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // SET IMAGEN BUSCAR EJEMPLO
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // Recolours the ejer14 icon to colorRojo; SRC_IN keeps only the icon's shape.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // SET IMAGEN CLASE
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // SET INFO EJERCICIOS
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btn = findViewById(R.id.info);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa Gif
                gifImageView.stopAnimation();
                // Pausing before the detail activity opens keeps the countdown from ending behind
                // it.
                isPaused = true;

                Intent intentDetailActivity = new Intent(Pause_14.this, DetailActivityClases.class);
                intentDetailActivity.putExtra("titulo", titulo);
                intentDetailActivity.putExtra("desc", desc);
                intentDetailActivity.putExtra("gif", gif);
                intentDetailActivity.putExtra("video", video);

                startActivity(intentDetailActivity);
            }
        });


        // UNIT ADS
        // init ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The view must be looked up before setUpBottomBanner, which loads the ad into it.
        setUpBottomBanner();

        // set "Preparate"
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is a fixed 60 seconds; duration feeds both the timer length and the progress
        // divisor.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar so it drains toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Initialised before the countdown starts since its callbacks and the buttons speak
        // through ttsManager.
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms total, ticking at the requested 100 ms interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // When a flag is set the timer cancels itself on this tick, so the label and bar
                // freeze at their last values.
                if (!isPaused && !isCanceled) {

                    // Seconds are truncated, e.g. 12800 ms shows 12.
                    textView.setText("" + (millisUntilFinished / 1000));

                    // duration * 10 = 600, so the value runs from 60000 / 600 = 100 down to 0;
                    // 15000 ms, for instance, gives 25.
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or exit must not whistle or start
                // MainActivity14.
                if (isPaused || isCanceled) return;
                // Missing preferences count as enabled, so a fresh install hears both the whistle
                // and the voice.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                // Clears whatever small value the last tick left on the bar.
                progressBar.setProgress(0);

                // Next Activity
                Intent nextActivity = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so MainActivity14 opens without them behind it.
                finishAffinity();
            }
        }.start();


        // CLOSE RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                // Pausa Gif
                gifImageView.stopAnimation();
                // Stops the GIF and the timer while the exit dialog is on screen.
                isPaused = true;
            }
        });
        // CLOSE RUTINA


        // SHARE APP
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa Gif
                gifImageView.stopAnimation();
                // Pauses first, since the share chooser covers the screen; the shared text is the
                // app's store link as plain text.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless paused, which keeps it from stacking a second timer
                // onto a running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }


                // Continua Gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continua Cronometro
                final long remaining = timeRemaining;
                // The previous timer might not have ticked since the pause and so might not have
                // cancelled itself; cancelling it here ensures only one timer can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + (millisUntilFinished / 1000));

                            // Same formula as the first timer, so the bar picks up where it froze:
                            // 21000 ms left gives 21000 / 600 = 35.
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // This finish path has the same effect as the first countdown's: it announces
                    // the next exercise when voice is on, empties the bar, and moves to
                    // MainActivity14 with the stack cleared.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = ejercicioName;
                            ttsManager.initQueue(frase);
                        }


                        progressBar.setProgress(0);

                        // Next Activity
                        Intent nextActivity = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa Gif
                gifImageView.stopAnimation();
                // No guard here: repeated taps just queue the pause phrase again, and the timer
                // stops on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }

            }
        });


        // ANTERIOR
        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With both flags set the running timer cancels itself and its onFinish returns
                // early, so it cannot open MainActivity14 after the user has gone back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, matching the screen being returned to.
                    String frase = ejercicio0Name;
                    ttsManager.initQueue(frase);
                }

                // Previous Activity
                Intent nextActivity = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // Plain finish() leaves the screens below this one in place, unlike the
                // countdown's finishAffinity().
                finish();

            }
        });


        // SIGUIENTE
        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping ahead cancels the countdown, so its onFinish does not open
                // MainActivity14 a second time.
                isPaused = true;
                isCanceled = true;

                // Skipping speaks the same phrase the countdown's finish would, then opens the
                // same screen immediately.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                // Next Activity
                Intent nextActivity = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // Only this screen is finished here; earlier screens stay on the stack.
                finish();

            }
        });
    }


    // START CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog as a side effect; nothing keeps the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it without resuming, so isPaused stays true and the
            // continue button is still needed to restart the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                // cerrar dialog
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the paused timer cancel itself on its next tick and keeps
                    // its onFinish from navigating once the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only schedules the activity's end, so the following startActivity
                    // still runs and opens Clase6Nivel1Entreno5.
                    finish();

                    Intent nextActivity = new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class);
                    startActivity(nextActivity);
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
    // END CERRAR RUTINA


    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground restarts the GIF, even when the countdown is still paused
        // after the detail screen or chooser.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // CERRAR RUTINA
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // Pausa Gif
        gifImageView.stopAnimation();
        // super is not called, so Back opens the exit dialog and pauses instead of leaving.
        isPaused = true;
        // CERRAR RUTINA
    }

    // BANNER
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; ad events do not affect the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner along with the activity; the null check covers a banner that was
            // never assigned.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // A timer still running here could reach onFinish and open MainActivity14 after this
            // screen is gone, so it is cancelled.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
