/*
 * Runs a ten-second get-ready countdown before the z49 exercise. The screen shows the exercise
 * name, a looping GIF, a seconds counter and a progress bar. When the countdown ends it may
 * whistle and speak the exercise name, then hands over to MainActivity6. Two flags are shared by
 * every timer callback and click handler: isPaused makes the running timer cancel itself on its
 * next tick and leaves timeRemaining as the resume point, and isCanceled marks the screen as being
 * left. The continue button builds a fresh timer from timeRemaining, while the arrows, the close
 * dialog and the back key pause the flow or leave it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.pause;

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
import android.widget.AdapterView;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.DialogInfoClases5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on the banner request, so that device is served test ads instead of
     * live ones.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    private AdView mBottomBanner;

    /**
     * Set by every pausing action (both info controls, close, share, pause, back and both arrows)
     * and cleared only by the continue button, which also rebuilds the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (either arrow, or exit in the close dialog); the
     * continue handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; stays 0 until that first tick and
     * becomes the length of any resumed timer.
     */
    private long timeRemaining = 0;

    /**
     * Countdown length in seconds; it also sets the progress divisor, so changing it rescales both
     * the timer and the bar.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken when the left arrow returns to MainActivity5; the other four
     * describe the upcoming exercise and feed the title, the detail screen and the
     * end-of-countdown announcement.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halts the countdown on its next
                // tick; closing the info dialog does not restart it, only the continue button
                // does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno4(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without animation; the countdown below still starts.
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_btn = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the detail screen opens, so on return the timer
                // stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_btn);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //General
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is always 10 seconds on this screen.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation makes the fill shrink from the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts so that every later initQueue call,
        // including the one in onFinish, has an engine to queue on.
        ttsManager.init(this);

        // 10 s × 1000 = 10000 ms, ticking every 100 ms.
        long millisinFuture = (duration * 1000);
        countDownTimer = new CountDownTimer(millisinFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that arrives while paused or canceled ends this timer for good rather
                // than skipping, so resuming always needs a new timer.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms left shows 9 and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 10 the divisor is 100, so 7350 ms left gives progress 73.
                    progressBar.setProgress(progress);
                    // Recorded only on running ticks, so after a pause it holds the value from the
                    // last real tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a timer that ends after a pause or an exit from opening the next screen.
                if (isPaused || isCanceled) return;
                // Both preference lookups default to true, so the whistle and voice stay on until
                // the user switches them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those beneath it in the task, and the
                // zero transition makes the switch to MainActivity6 instant.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor, so the instance itself
                // does not need to be kept.
                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap while the countdown is running does nothing, so only one timer is ever
                // active.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded value; a pause at 6420 ms resumes at
                // 6420 ms and first shows 6.
                long millisinFuture = timeRemaining;
                // Cancelling the old timer first stops it from ticking or finishing alongside the
                // new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish logic match the first timer; progress still divides by the
                // full duration, so a resumed bar carries on from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(millisinFuture, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting the cancel flag makes the running timer stop on its next tick instead of
                // reaching onFinish and opening MainActivity6 after this screen has been left.
                isCanceled = true;
                // Speaks the MainActivity5 exercise name on the way back; finish() closes only
                // this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the get-ready time and goes to MainActivity6, speaking the
                // same name onFinish would; both flags stop the old timer before it can also
                // navigate.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts when the screen becomes visible again; the countdown stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses and offers the close dialog instead.
        DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set the activity's isCanceled and call finish and
     * startActivity on the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a tap outside dismisses it like the close and
            // continue buttons do, and the countdown stays paused until the screen's continue
            // button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button sallir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            sallir.setOnClickListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag keeps the countdown from opening MainActivity6 after the user has
                    // chosen to leave the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() only schedules this activity to close, so startActivity still runs
                    // from it and opens Clase5Nivel1Entreno4.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno4.class));
                }
            });
            continuar.setOnClickListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Bottom Banner
     */
    private void setUpBottomBanner() {

        // Loads one banner request; both listener callbacks are empty, so neither a load nor a
        // close changes anything on screen.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    public void onAdClosed() {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwarding the activity's resume and pause lets the AdView stop and restart its own
            // work while the screen is hidden.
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
        // Cancelling here stops a timer that may still be running, so it cannot tick against the
        // views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
