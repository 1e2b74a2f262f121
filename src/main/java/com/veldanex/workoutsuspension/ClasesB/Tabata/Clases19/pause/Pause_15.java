/*
 * Runs a ten-second "get ready" countdown before the exercise named by trx_06, showing its GIF, a
 * timer label and a reversed progress bar. When the count reaches zero it may whistle and speak
 * the exercise name, depending on preferences, then starts MainActivity15 and finishes every
 * activity below it in the task. The timer callbacks and the buttons share three fields: isPaused,
 * isCanceled and timeRemaining. Pausing sets a flag that makes the next tick cancel the timer. The
 * continue button then builds a fresh timer from the last remembered time. The arrows jump back to
 * MainActivity7 or forward to MainActivity15 without waiting.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.DialogInfoClases19;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the banner's AdRequest as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Set once in onCreate and also used as the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    /**
     * ejercicio0Name is the name spoken when the left arrow goes back. ejercicioName is the title,
     * and it is spoken on every forward move.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * True while the countdown should stand still. It is set by the pause, info, detail, share and
     * close actions and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * True once the screen is being left by an arrow or by the exit dialog. Every timer callback
     * then does nothing, so the automatic move to MainActivity15 cannot also fire.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick. The continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown and the GIF. Closing the dialog does not
        // resume them; the user must press continue.
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClases19 dialogInfo = new DialogInfoClases19(Pause_15.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        // Passed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "k7OD8v9VTC8";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The exercise icon is tinted red with SRC_IN, which keeps its shape but replaces all of
        // its colours.
        ImageView imageView = findViewById(R.id.ejer8);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);

        // The detail listener below reads these final local copies, because an anonymous class may
        // only capture final locals.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout41 = findViewById(R.id.info);
        // Tapping the info area pauses the countdown before opening the detail screen, so the
        // timer does not run out and leave this screen while the user reads.
        layout41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_15.this.startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPause = findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        // Two boolean keys are read from the default preferences: "pito" for the whistle and "voz"
        // for speech. Both default to true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed at 10 seconds. It is parsed from a literal, so it cannot fail.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite end, so it empties in
        // that direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The text-to-speech manager is created before the timer starts, so onFinish and the
        // buttons can queue speech at any time.
        ttsManager.init(Pause_15.this);

        // With duration 10, the timer runs 10000 ms and ticks every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {

                // For example, at 7350 ms left the label shows 7350/1000 = 7, and the progress is
                // 7350/(10*10) = 73.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the next tick asks the timer to cancel. The pause
                    // takes effect on the next tick, not at the moment of the tap.
                    cancel();
                }
            }

            public void onFinish() {
                // This guard stops a finish that races with a pause or an arrow tap from starting
                // the next screen a second time.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTexto = ejercicioName;
                    ttsManager.initQueue(ejercicioTexto);
                }

                progressBar.setProgress(0);

                // The timer ends by opening MainActivity15 with no animation. finishAffinity also
                // closes the activities below this one in the task, unlike the arrows, which only
                // finish this screen.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The exit dialog appears while the countdown is paused. Continue or close in that
                // dialog leaves it paused.
                new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The share action pauses first, then offers a fixed plain-text link to the app's
                // store page through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless paused. This avoids starting a second timer over a
                // running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTexto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioTexto);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer is canceled before it is replaced, so two timers cannot both tick
                // and both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body repeats the first timer's callbacks. Any change to ticking or
                // finishing must be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar resumes where it
                            // stopped. For example, 4200 ms left gives 42, not a refilled bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTexto = ejercicioName;
                            ttsManager.initQueue(ejercicioTexto);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing stops the GIF and sets the flag. The timer halts on its next tick, and
                // the remaining time stays in timeRemaining.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTexto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioTexto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that no tick or finish from the running timer acts while
                // this screen goes back to MainActivity7.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTexto = ejercicio0Name;
                    ttsManager.initQueue(ejercicioTexto);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The right arrow skips the rest of the countdown. It speaks and opens the same
        // MainActivity15 that onFinish would, but uses finish() instead of finishAffinity().
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTexto = ejercicioName;
                    ttsManager.initQueue(ejercicioTexto);
                }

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

        // The GIF restarts whenever the activity becomes visible again. This does not touch the
        // countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the exit dialog and pauses, so leaving needs an
        // explicit choice.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    private void setUpBottomBanner() {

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

    private class DialogCerrarRutina {

        /**
         * The exit choice dialog is an inner class, so its buttons can set isCanceled and finish
         * this activity.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before finishing, so the timer cannot still open
                    // MainActivity15. The user is then sent to Clase19Activity.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase19Activity.class));
                }
            });

            // Continue only dismisses the dialog. The countdown stays paused until the continue
            // button on the main screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the banner lifecycle calls, here and in onPause and onDestroy.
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
        // The countdown is canceled when the activity is destroyed, because onDestroy sets neither
        // flag that the timer callbacks check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
