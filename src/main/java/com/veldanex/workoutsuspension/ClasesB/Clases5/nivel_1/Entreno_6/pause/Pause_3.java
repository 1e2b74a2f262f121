/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets, and
 * counts 45 seconds down on a text label and a progress bar. It then whistles and speaks if the
 * preferences allow, and moves on to MainActivity3. Every pause, info, share, back, next and close
 * action only sets the shared isPaused and isCanceled flags. Those flags stop the running timer at
 * its next tick and keep its onFinish from navigating. Continue rebuilds the timer from
 * timeRemaining, the last time left stored by a tick. The bottom banner ad follows the activity's
 * resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state for one screen. Only one CountDownTimer instance should count at a
 * time, and countDownTimer always refers to the newest one.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds. It is set once in onCreate and also used as the divisor
     * that turns milliseconds left into progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate before any timer starts, so every spoken cue can use it.
     */
    private TTSManager ttsManager = null;

    /**
     * True while the countdown should not advance. Both timer callbacks check it, and continue
     * only acts when it is true.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when the user leaves by back, next or exit. It keeps a finishing timer from opening
     * MainActivity3 as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused. It stays 0 until the first such
     * tick, so a resume before then starts a timer with no time left.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Animated exercise image. Every action that pauses the countdown also stops this animation.
     */
    private GifImageView gifImageView;

    /**
     * Spoken when going back: it is the name of a string resource, not the current exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Sets up the views and click handlers, then starts the first countdown. The layout must be
     * set before findViewById, and gifImageView must be assigned before any handler or onStart
     * uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Opening the info dialog pauses the countdown but does not cancel the timer
                // object. The running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno6 dlg = new DialogInfoClases5Nivel1Entreno6(Pause_3.this);
            }
        });

        // The title and the description both use the same string resource, so the detail screen
        // gets the same text twice.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_17);
        ejercicioDesc = getResources().getString(R.string.trx_17);
        ejercicioGif = "trx_17.gif";
        ejercicioVideo = "bbwHnc35guY";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If opening the asset fails, the
        // exception is ignored and the view stays without an image.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous click listener can capture them and pass them to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45, so the countdown lasts 45 seconds.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so as progress falls it drains from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total length in milliseconds: 45 * 1000 = 45000, counted down in 100 ms steps.
        int l = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(l, 100) {
            @Override
            public void onTick(long timeLeft) {
                // Pausing, going back or skipping only sets flags. A running timer stops itself on
                // its next tick, up to 100 ms later, by calling cancel() here.
                if (isPaused || isCanceled) {
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    // Integer division shows whole seconds: 44999 ms shows "44", and 999 ms shows
                    // "0".
                    textView.setText(String.valueOf(timeLeft / 1000));
                    // Progress is time left divided by duration * 10, which scales it to 0..100.
                    // For example 45000 / 450 = 100 at the start, 22500 / 450 = 50 halfway, and 0
                    // at the end.
                    int i2 = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(i2);
                    timeRemaining = timeLeft;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end while paused or cancelled does nothing. Resuming is
                // left to the continue handler.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so the whistle and the voice
                // play unless they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);

                // Moves to the next exercise with no animation. finishAffinity also finishes the
                // activities below this one that share its affinity, so back cannot return to
                // them.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Showing the dialog pauses the countdown. Closing or continuing inside the dialog
                // only dismisses it, so the timer stays stopped until the continue control is
                // pressed.
                DialogCerrarRutina dlg = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sharing pauses the countdown, and it stays paused when the user returns from the
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar); // continuar ClaseEjercicio
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only works after a pause.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter); //continuar
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isPaused = false;
                isCanceled = false;
                // Resumes from the time stored at the last tick. For example, a pause at 30200 ms
                // makes a new 30200 ms timer that shows "30" and a progress of 67.
                long l = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old instance so its callbacks cannot run next to the new timer.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(l, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (isPaused || isCanceled) {
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeLeft / 1000));
                            int i2 = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(i2);
                            timeRemaining = timeLeft;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same rules as the first timer: no navigation while paused or cancelled.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa); // time_count
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause sets the flag only. The progress and text stay at the last tick's values.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause); //Pausa
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView left = findViewById(R.id.left); // back
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so neither timer callback acts while this
                // activity is finishing. finish() closes only this activity, unlike the
                // finishAffinity call in onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right); // next
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping to the next exercise works like back, but it opens MainActivity3 and
                // speaks the current exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, even when the countdown stays
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the activity is hidden. The countdown only reacts to the flags, not to
     * visibility.
     */
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so the system back action shows the exit dialog instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dlg = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed, so creating an
     * instance is all a caller has to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means tapping outside or pressing back only dismisses the dialog, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as cancelled before leaving, so a pending onFinish cannot
                    // open MainActivity3. The user is then sent to the training overview activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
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

    /**
     * Loads a banner request that registers DEVICE_ID as a test device. The listener callbacks are
     * left empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /**
     * Resumes the banner together with the activity. The null check covers any call before
     * onCreate has assigned it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in front. The countdown state does not change.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the current timer so no tick or finish callback runs on a destroyed activity. Then
     * it releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
