/*
 * Shows a 60-second rest countdown before the next exercise, with that exercise's title and
 * looping GIF, an info entry, share, pause and continue controls, and arrows to step back or
 * forward. Two flags, isPaused and isCanceled, are shared by every control and by the countdown.
 * Pausing or leaving only sets them, and the running timer stops itself on its next tick once it
 * sees either. Continue builds a fresh timer from timeRemaining, the last value a tick recorded.
 * When a timer runs out unpaused it may whistle and speak the exercise name, then opens
 * MainActivity15 and closes this screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding all countdown state; the anonymous timers and listeners created in onCreate
 * read and write its fields directly.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds its ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; the progress math divides by duration * 10, so it must be nonzero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest (info, share, pause, close, back, both arrows)
     * and cleared only by Continue; a running timer cancels itself on its next tick once this is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or the exit dialog, cleared again by Continue;
     * while set, timer callbacks skip their work.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran unpaused, which Continue restarts from; it
     * stays 0 until a first tick has run.
     */
    private long timeRemaining=0;

    /**
     * ejercicio0Name is the previous exercise, spoken by the left arrow; ejercicioName is the
     * upcoming one, shown as the title and spoken on finish or by the right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView AppruebaClase = findViewById(R.id.buttonInfoClases);

        AppruebaClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this on its next tick and cancels, freezing timeRemaining
                // at its last value.
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(Pause_15.this);

            }
        });

        // Both exercise names come from fixed resources; the GIF value is an asset path and the
        // video value is passed on unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        TextView nameEje=findViewById(R.id.titulo);
        nameEje.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF asset is read into memory because GifImageView is fed a byte array
            // through setBytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer15= findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colors with the red tint.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // The listener below reads these final copies, so later changes to the fields would not
        // reach the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF asset name and video value under
                // the extras keys titulo, desc, gif and video.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // This local shadows the textView field, which is why the timer label is assigned through
        // this.textView and used through Pause_15.this.textView.
        TextView textView = findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed constant of 60 seconds, giving a 60000 ms timer below.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored, so it empties from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized once here; every spoken cue in this screen goes through initQueue on this
        // instance.
        ttsManager.init(this);

        long duration2 = duration * 1000;

        // Ticks every 100 ms. Pausing never stops the timer directly: the first tick that sees
        // isPaused or isCanceled calls cancel, so timeRemaining keeps the value from the tick
        // before.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows 59 and the final partial
                    // second shows 0.
                    Pause_15.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 gives 50, 599
                    // gives 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish arriving after the user paused or left does nothing: no sound, no
                // speech, no navigation.
                if (isPaused || isCanceled) return;

                // The preferences pito and voz default to true, so whistle and voice stay on
                // unless switched off.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent mainIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(mainIntent);
                Pause_15.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, not just this one.
                finishAffinity();

            }
        }.start();

        ImageView AppruebaClose = findViewById(R.id.buttonClose);

        AppruebaClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only opens the exit dialog and pauses; dismissing the dialog leaves
                // isPaused set, so the rest stays frozen until Continue is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView AppruebaShare=findViewById(R.id.buttonShare);

        AppruebaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser, pausing first so
                // the rest does not run out meanwhile.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String introLet = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(introLet);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long duration2 = timeRemaining;
                // Cancels the old timer in case it has not yet reached a tick that cancels itself,
                // for example when Continue follows Pause within 100 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but started from timeRemaining;
                // the progress divisor still uses the full duration, so the bar resumes at its old
                // level, e.g. 42000 ms left gives 70.
                countDownTimer = new CountDownTimer(duration2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            Pause_15.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(mainIntent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause keeps the timer object; only the flag changes, and the next tick cancels
                // it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String introLet = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(introLet);
                }

            }
        });

        // Steps back to MainActivity14 and announces the previous exercise; isCanceled keeps any
        // pending tick or finish from also navigating.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String introLet = ejercicio0Name;
                    ttsManager.initQueue(introLet);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish path, only this activity is finished here.
                finish();
            }
        });

        // Skips the rest and opens the next exercise at once, with the same flag handling as the
        // left arrow.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, even while the rest is paused; the countdown itself
        // is not restarted.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it opens the same exit dialog as the close icon and pauses.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a borderless exit dialog as soon as it is constructed; callers never keep
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own drawing show around the
            // content.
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
                    // Set before finishing so a tick or finish still pending cannot open the next
                    // exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase5Nivel1Entreno5 after this screen has been finished.
                    Intent intent= new Intent(getApplicationContext(),Clase5Nivel1Entreno5.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the rest stays paused until the
                    // screen's Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads one banner ad request; both listener callbacks are empty, so ad events change nothing
     * on this screen.
     */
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
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner; the null check covers a resume before
            // onCreate assigned it.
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
        // Stops the current timer so no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
