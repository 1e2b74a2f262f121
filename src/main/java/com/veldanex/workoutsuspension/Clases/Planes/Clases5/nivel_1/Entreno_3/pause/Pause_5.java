/*
 * Runs a ten-second rest screen before the next exercise. onCreate loads the upcoming exercise's
 * title and GIF, loads a banner ad, then starts a countdown that redraws a text timer and a
 * progress bar every 100 ms. The button handlers and the countdown callbacks share two flags,
 * isPaused and isCanceled, and each tick checks them before drawing. A set flag makes the running
 * timer cancel itself and stops its finish step. When the countdown ends unpaused, it can whistle
 * and speak the exercise name, depending on the "pito" and "voz" preferences. It then opens
 * MainActivity5 and clears the task.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. A countdown of duration seconds opens MainActivity5
 * when it ends. The pause, info, share, close and back actions only stop it by setting isPaused.
 * Continuing starts a new timer from timeRemaining.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Rotated 180 degrees in onCreate; each tick sets it to the share of the full rest still left,
     * so its value falls toward zero.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. Both millisInFuture and the progress divisor duration * 10 come from
     * it, so changing it keeps the bar scaled to the whole rest.
     */
    private int duration;
    /**
     * Initialised in onCreate before any timer or button can queue speech.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, share, close and back; only the continue icon clears it. Continue also
     * refuses to start a timer unless it is set.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen (left, right, or exit from the dialog). It keeps a
     * still-running timer from reaching onFinish and launching MainActivity5 on top of the new
     * screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts from this value. It
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Sent as a test device id with the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Spoken only by the left arrow. The fields below describe the upcoming exercise and feed the
     * title, the GIF, the detail-screen extras and the finish speech.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView mButtonInfo = findViewById(R.id.buttonInfoClases);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the dialog keeps the countdown from running out and opening the
                // next exercise while the info is shown. Only the continue icon resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno3(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif    = "z38.gif";
        ejercicioVideo  = "8XToAM3I8YE";
        TextView mTextName = findViewById(R.id.titulo);
        mTextName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into memory before the view gets the bytes. If it cannot be
        // opened or read, the exception is swallowed, no animation shows, and the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        // Local copies are captured by the anonymous listener below, which sends these onCreate
        // values as extras.
        String titulo  = ejercicioName;
        String desc    = ejercicioDesc;
        String gif     = ejercicioGif;
        String video   = ejercicioVideo;

        LinearLayout mLayoutInfo = findViewById(R.id.info);
        mLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the extras under the keys titulo, desc, gif and video. On
                // return the timer is still paused until continue is pressed.
                Intent mainIntent = new Intent(Pause_5.this, DetailActivityClases.class);

                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);

                Pause_5.this.startActivity(mainIntent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" and "voz" default to true when unset, so the whistle and speech are on unless
        // turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10 * 1000 = 10,000 ms, computed in int and then widened to
        // long.
        long millisInFuture = duration * 1000;

        // Ticks every 100 ms. An unpaused tick shows whole seconds, truncated: 4,500 ms shows 4.
        // The bar gets 4,500 / (10 * 10) = 45, the percent of the rest left.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The flag takes effect on the first tick after it is set. timeRemaining keeps
                    // the value from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Without this guard, a timer that finishes after a pause or a leave would still
                // open the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicioName;
                    ttsManager.initQueue(ejercicio0);
                }
                // Zeroes the bar explicitly, since the last tick can leave a small value showing.
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(mainIntent);
                Pause_5.this.overridePendingTransition(0, 0);
                // Clears the whole task stack, not only this activity, so back from MainActivity5
                // does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // Opens the exit dialog and pauses. The dialog's cross and continue buttons only dismiss
        // it, so the countdown stays paused until the continue icon is pressed.
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mButtonShare = findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing keeps the countdown from running out and opening the next exercise while
                // the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the countdown is running, isPaused is false, so this returns at once.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String contin = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contin);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume counting down from where the pause left off
                long millisLeft = timeRemaining;

                // The old timer is cancelled here too, because a paused timer only cancels itself
                // on its next tick, which may not have come yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisLeft, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor uses the full duration, not millisLeft, so the bar
                            // carries on from where it stopped. Resuming at 6,200 ms gives 62, not
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                            String ejercicio0 = ejercicioName;
                            ttsManager.initQueue(ejercicio0);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(mainIntent);
                        Pause_5.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF and the countdown and, with "voz" on, speaks the pause
                // string. Nothing is opened, so the timer simply cancels itself on its next tick.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pauset = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauset);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the timer neither redraws nor finishes
                // into MainActivity5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                // Goes back to MainActivity4 and announces ejercicio0Name instead of the upcoming
                // exercise. finish() closes only this screen, unlike the finishAffinity() used
                // when the countdown ends.
                Intent mainIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(mainIntent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // Skips the rest of the pause and opens MainActivity5 at once. It speaks the same
                // announcement as the finish step, but plays no whistle.
                Intent mainIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(mainIntent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while the countdown is
        // paused. This does not resume the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. Like the close icon, it
        // opens the exit dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers throw the instance
     * away. Only the exit button changes state. The cross, the continue button and cancelling the
     * dialog all leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses the dialog the same way as the
            // cross.
            dialog.setCancelable(true);
            // The transparent window background drops the default dialog frame, so only the
            // inflated layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flag first, so the paused timer cannot later finish into MainActivity5 after
                    // this screen is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_5.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));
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
     * Called once from onCreate, after mBottomBanner is found. The listener's callbacks are empty,
     * so the load result changes nothing on this screen.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused along with the activity.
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
        // Cancels only the latest timer. Earlier ones were already cancelled by continue when it
        // replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
