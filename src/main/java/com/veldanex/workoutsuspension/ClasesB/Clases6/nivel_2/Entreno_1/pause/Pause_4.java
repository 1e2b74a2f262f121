/*
 * Runs a 40-second rest countdown between two workout screens. It shows the upcoming exercise's
 * title and asset GIF, counts down in a text label and a progress bar, and when time runs out it
 * whistles, speaks the exercise name and opens MainActivity4. The flags isPaused and isCanceled
 * are shared by every click handler and by both timer objects. Handlers only set these flags, and
 * the running timer reads them on its next tick or at finish. Continue restarts counting from
 * timeRemaining with a new timer, while the arrow buttons jump straight to MainActivity3 or
 * MainActivity4.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer length and is also the divisor in the progress
     * formula, so changing it rescales both.
     */
    private int duration;
    /**
     * ejercicio0Name is spoken when going back to MainActivity3; ejercicioName is the title, the
     * detail title and the text spoken on moving ahead; ejercicioGif is an asset file name and
     * ejercicioVideo is passed unchanged to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, detail, close, share, pause and Back actions, and cleared only by Continue;
     * while it is true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer still alive cannot start
     * a second navigation from onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the length Continue gives its
     * new timer; it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Nothing here clears this flag except Continue, so the countdown stays stopped
                // after the info dialog closes.
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno1(Pause_4.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GifImageView; if the file is missing or
            // unreadable the exception is swallowed, the view stays without animation and the rest
            // of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final copies captured for the anonymous Info listener below.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // On return from the detail screen onStart restarts the GIF, but isPaused stays
                // true, so the timer resumes only through Continue.
                isPaused = true;

                Intent activity = new Intent(Pause_4.this, DetailActivityClases.class);
                activity.putExtra("titulo", titulo2);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }
        });

        /******************** Banner ********************/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner calls loadAd on
        // mBottomBanner.
        setUpBottomBanner();

        /******************** Pausa ********************/
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read later for the keys "pito" (whistle) and "voz" (speech), both treated as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "40";
        // The string parses to 40, so the timer below is built for 40 000 ms.
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its fill shrinks toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here, before any timer callback or button can queue speech.
        ttsManager.init(this);

        long startTime = duration * 1000;

        // The countdown ticks every 100 ms; pausing only sets flags, and the next tick that sees
        // them cancels this timer, so it stops within about 100 ms.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress counts down from 100 at the start to 0, because the divisor is
                    // duration × 10 = 400. For example, with 30 000 ms left the bar shows 30 000 /
                    // 400 = 75. The label above shows whole seconds truncated, so 39 999 ms shows
                    // 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so after a pause it holds the last time
                    // actually shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Returns without sound or navigation when the countdown was paused or left, so
                // only an uninterrupted run advances the workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent activity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from MainActivity4 does not land here.
                finishAffinity();
            }
        }.start();

        /******************** Buttons ********************/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cerrar and Continuar in this dialog only dismiss it, so the countdown stays
                // paused until the Continue button on the screen is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent chooser = Intent.createChooser(sendIntent, "Share with");
                // The store link goes through a system chooser; the countdown stays paused
                // afterwards.
                startActivity(chooser);
            }
        });

        ImageView buttonRestart = (ImageView) findViewById(R.id.continuar);
        buttonRestart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused; otherwise a second timer would run alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Copied before the old timer is cancelled. For example, if the countdown was
                // paused at 23 400 ms, the new timer runs 23 400 ms and the bar carries on from 23
                // 400 / 400 = 58.
                long localTimeRemaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming builds a fresh timer for the time left, and the old one is cancelled
                // first.
                countDownTimer = new CountDownTimer(localTimeRemaining, 100) {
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
                        // Same finish steps as the first timer: the whistle and speech follow the
                        // same preferences, then MainActivity4 replaces this task's activities.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent activity = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The running timer sees this flag on its next tick, cancels itself and keeps the
                // time left in timeRemaining for Continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot also open MainActivity4.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent activity = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // Unlike the timeout path, only this activity is finished here, not the activities
                // below it.
                finish();

            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown with the same flags as the left arrow, then
                // opens MainActivity4 at once.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent activity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF every time the screen becomes visible again, whatever isPaused holds;
        // the countdown itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the animation stops; the countdown is not paused here, so it keeps running while
        // the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog from the constructor, so creating an instance is enough
         * and no reference is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, just like Cerrar, and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A fully transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the timer at its next tick and blocks onFinish. This
                    // activity then finishes and Clase6Nivel2Entreno1 opens.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel2Entreno1.class));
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

    /**
     * Requests an ad with DEVICE_ID marked as a test device; both listener callbacks are empty, so
     * load and close events change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks here and below cover a layout without the banner view.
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
        // onFinish checks only the flags, which may be unset when the activity is destroyed, so
        // cancelling here is what stops a timer that is still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
