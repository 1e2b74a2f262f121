/*
 * Runs a 45-second rest countdown between exercises of a workout sequence, showing the upcoming
 * exercise's title and a looping GIF read from assets. When the countdown ends it plays a whistle
 * and speaks the exercise name if those preferences are on, then opens MainActivity9. The flags
 * isPaused and isCanceled and the field timeRemaining are shared by the timer callbacks and the
 * click listeners. Any interrupting control sets isPaused, the timer cancels itself on its next
 * tick, and the continue button starts a new timer from timeRemaining. The left and right arrows
 * skip straight to MainActivity8 or MainActivity9.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set once in onCreate. Both timers also divide by it to turn the
     * remaining milliseconds into a progress percentage.
     */
    private int duration;
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView textView;
    private android.content.SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every spoken cue goes through initQueue, and each is
     * gated on the "voz" preference, which defaults to true.
     */
    private TTSManager ttsManager = null;
    /**
     * ejercicioName is the title shown and spoken on finish or on the right arrow; ejercicio0Name
     * is spoken only when the left arrow is used.
     */
    String ejercicioGif, ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every control that interrupts the countdown. The running timer cancels itself on its
     * next tick and onFinish does nothing while it is set. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, exit dialog). It stops the timer the same way
     * isPaused does, but it is also cleared by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Holds millisUntilFinished from the last tick that ran unpaused, and the continue button
     * restarts from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses before opening the info dialog, so after closing it the countdown resumes only
        // through the continue button.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(Pause_9.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        // The description reads the same string resource as the title, so the detail screen gets
        // identical text for both.
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);

        // The whole GIF is read into memory. If the asset cannot be opened, the exception is
        // swallowed, the view stays empty and the rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        // Final copies are needed because the anonymous listener below captures them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with extras keyed "titulo", "desc", "gif" and "video",
                // pausing first so the countdown does not run out while that screen is on top.
                Intent intencion = new Intent(Pause_9.this, DetailActivityClases.class);
                intencion.putExtra("titulo", finalTitulo);
                intencion.putExtra("desc", finalDesc);
                intencion.putExtra("gif", finalGif);
                intencion.putExtra("video", finalVideo);
                startActivity(intencion);
            }
        });

        this.mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read by the timer callbacks and listeners for the "pito" (whistle) and "voz" (voice)
        // keys, both defaulting to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_9.this);

        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so its filled part shrinks from the opposite side
        // as progress drops.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_9.this);

        // 45 * 1000 = 45000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are only checked here, so a pause or cancel takes effect on the next
                // tick rather than at the tap, and timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, e.g. 22500 ms shows "22".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the total duration
                    int pregresso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pregresso);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Prevents a pause or navigation that has already happened from being followed by
                // an automatic jump to MainActivity9.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer9 = ejercicioName;
                    ttsManager.initQueue(ejer9);
                }

                progressBar.setProgress(0);

                Intent intention = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intention);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back does not return to earlier rest screens; the arrows
                // use finish() instead.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the exit dialog also pauses the countdown and the GIF.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first, shares the store link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping while the countdown runs does not start a
                // second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, e.g. a pause at 22500 ms restarts a 22500
                // ms timer.
                long millisInFuture = timeRemaining;
                // The old timer is cancelled before it is replaced, so only one timer ends up
                // reading the shared flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The callbacks repeat those of the first timer, so any change to tick or finish
                // behaviour must be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar carries on from
                            // where it stopped: 22500 / (45 * 10) = 50.
                            int pregresso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pregresso);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer9 = ejercicioName;
                            ttsManager.initQueue(ejer9);
                        }
                        progressBar.setProgress(0);
                        Intent intention = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intention);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only stops the GIF and raises the flag; the timer cancels itself on its next
                // tick and onFinish will not navigate.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String wpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wpause);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer stops and cannot also start
                // MainActivity9 while MainActivity8 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0 = ejercicio0Name;
                    ttsManager.initQueue(ejer0);
                }
                Intent intention = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intention);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and goes to the same screen as expiry, but uses
                // finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer9 = ejercicioName;
                    ttsManager.initQueue(ejer9);
                }
                Intent intention = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intention);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever the value of isPaused.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour: it shows the exit dialog and pauses instead of closing
     * the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog; no reference is kept, and the buttons
     * reach the activity's fields and methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside tap, which, like the X and
            // continue buttons, leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonX = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any pending timer completion from navigating before this
                    // screen closes and Clase5Nivel1Entreno6 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until the on-screen continue
                    // button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
     * bottom banner.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad has no effect on the
        // screen.
        this.mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Keeps the banner in step with the activity lifecycle; the null check covers a banner
        // that was never found in the layout.
        if (this.mBottomBanner != null) this.mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) this.mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current timer is cancelled here too, because neither flag is set when the activity
        // is destroyed without using one of the screen's controls.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) this.mBottomBanner.destroy();

    }
}
