/*
 * Runs one timed exercise of a workout routine. It loads the exercise's GIF from assets, counts
 * down 35 seconds with a number and a rotated progress bar, and then opens the next rest screen.
 * Every control that interrupts the exercise sets isPaused, and the running CountDownTimer sees
 * that flag on its next tick and cancels itself. The resume button builds a fresh timer from
 * timeRemaining, the last value an unpaused tick recorded. Leaving through either arrow or the
 * close dialog also sets isCanceled, so a timer that still reaches onFinish cannot open another
 * screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner so requests from that device count as
     * test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate. It fixes both the first timer's length and
     * the progress divisor of duration * 10 ms per percent.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    /**
     * Set by every control that interrupts or leaves the exercise (info, detail, pause, arrows,
     * close, share, back) and cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through an arrow or the close dialog's exit button, and
     * cleared again by the resume button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The resume button restarts from this
     * value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog freezes the GIF and pauses the timer, and nothing in the dialog
                // resumes it, so the user has to press the resume button afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_13);

        ImageView portada = (ImageView) findViewById(R.id.image);
        portada.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView plays from a byte array, so the whole asset is read into memory. A
            // missing asset is silently ignored: the view stays blank and the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Captured by the detail listener below, which sends these four values as the detail
        // screen's extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView tool = (ImageView) findViewById(R.id.ejer13);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The key names titulo, desc, gif and video have to match what
                // DetailActivityClases reads.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durations = "35";
        // 35 seconds, so the first timer below runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(durations);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming does nothing unless a pause happened, so tapping it during a running
                // countdown leaves that timer alone.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded tick. For example, a pause at 17400 ms left
                // gives a new 17400 ms timer whose bar starts at 17400 / 350 = 49.
                long newDuration = timeRemaining;
                // The old timer is cancelled explicitly because it may not have ticked since the
                // pause, and so may not yet have cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Integer division floors the seconds, so 17900 ms shows as 17 and the
                        // last second shows as 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // remaining time as a percentage of the full duration
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // With duration 35 the divisor is 350 ms: 35000 ms left gives 100, 17500
                        // gives 50, and anything under 350 gives 0.
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;

                    }

                    @Override
                    public void onFinish() {
                        // A pause or exit that lands after the last tick still blocks the move to
                        // Pause_14 here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The cue is spoken only when the voz preference is on, and it counts as on when
                // it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The GIF stops at once, but the timer is only cancelled when its next tick sees
                // isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so this timer neither updates the views again
                // nor reaches onCountdownFinish and opens a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the pausa string directly followed by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue( pausa + ejercicio);
                }
                // Left goes back to Pause_13 and announces the current exercise. Right goes on to
                // Pause_14 and announces the next one.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Zero transition animations make the switch instant, and finish() removes this
                // exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue( pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog shows it. Only its exit button does more than dismiss, so
                // after close or continue the exercise stays paused until resume is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a store link as plain text through the system chooser. The exercise stays
                // paused on return.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the opposite side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are wired. This works because the listeners only use
        // ttsManager when tapped, which is after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMilis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMilis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, info, detail and share set only isPaused, while the arrows set both
                // flags. Either one makes this tick cancel the timer without touching the views.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // remaining time as a percentage of the full duration
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;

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
        // Restarts the GIF each time the screen becomes visible, for example on return from the
        // detail screen. It leaves isPaused as it was, so the countdown stays stopped until
        // resume.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Close-routine confirmation. The constructor builds, wires and shows the dialog, so creating
     * an instance is all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it, leaving the exercise paused like the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a timer still counting cannot open a rest screen.
                    // finishAffinity then closes the task's activities before the routine's start
                    // screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly: it shows the close dialog
        // and pauses the exercise.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both countdowns. It runs when the time runs out without a pause or cancel, and it
     * always moves on to Pause_14, the same target as the right arrow.
     */
    private void onCountdownFinish() {

        // Forces the bar empty whatever value the last tick left.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only if the pito preference is on, and it counts as on when never
            // set.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue( pausa + ejercicio);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad loading has no effect on the timer or navigation.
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
        // Cancels whichever timer is current: the first one, or the one built by the last resume.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
