/*
 * A 60-second rest screen that runs before an exercise. It shows the upcoming exercise's name,
 * loops its asset GIF, and counts down on a reversed progress bar and a seconds label. At zero it
 * optionally whistles and speaks the name, then opens MainActivity15 and clears the task stack
 * below with finishAffinity. Click handlers and timers coordinate only through the shared isPaused
 * and isCanceled flags, which each onTick rechecks before cancelling itself. timeRemaining carries
 * the last ticked value into the fresh timer that Continue builds. Pause, info, share and the exit
 * dialog only pause; the left and right arrows cancel and jump to MainActivity14 or
 * MainActivity15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is the name announced when stepping back; ejercicioName is the displayed
     * title and the cue spoken before the exercise begins.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Device id given to addTestDevice when building the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, and also the base of the progress scale, so a new value changes
     * both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Raised by every action that leaves or covers the countdown; timers read it on each tick, and
     * only Continue lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Raised only by the arrow buttons and the exit dialog's leave button to mark the countdown
     * abandoned; Continue clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest unpaused tick; it is 0 until such a tick runs, and it
     * becomes the length of the timer that Continue creates.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids the default recreation on rotation, which would run onCreate
        // again and start a second full countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                // Info pauses the countdown as well as the animation; nothing but Continue resumes
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not stored; constructing it is the only call made here.
                DialogInfoClases1Nivel1 cuadroDialogInfo = new DialogInfoClases1Nivel1(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        TextView tituloPausa = findViewById(R.id.titulo);
        tituloPausa.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // Reads the whole GIF asset into a byte array for the view; an IOException from
            // opening or reading is caught and ignored, leaving the view unanimated.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // Tints this exercise's step marker red with SRC_IN, keeping the icon's shape and
        // replacing its colours.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagePausa = findViewById(R.id.image);
        imagePausa.setImageResource(R.drawable.clases_b_01);

        // Opens the exercise detail screen
        LinearLayout linearLayouInfo = findViewById(R.id.info);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        linearLayouInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                gifImageView.stopAnimation();
                // The detail screen pauses the countdown, and returning does not resume it until
                // Continue is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Has to follow the findViewById above, because setUpBottomBanner uses mBottomBanner
        // directly.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so the rest always lasts 60 seconds; sharedPref is consulted
        // only for the whistle and voice switches.
        String durationString = "60";
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar empty toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before any handler or timer can queue speech on it.
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms in int arithmetic, then widened to long.
        long durationMillis = duration * 1000;
        mCountDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Handlers flip the flags without touching the timer, so every 100 ms tick
                // rechecks them; a paused or canceled timer cancels itself here, on its next tick.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: 12900 ms shows 12, and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps onto 0–100 through duration*10 = 600: 60000 ms gives 100, 18000 gives
                    // 30, and anything under 600 gives 0.
                    int current = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(current);
                    // Saved only on running ticks, so after a pause this holds the remainder last
                    // displayed.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends while paused, or after the user navigated away, stops here, so
                // only a running countdown opens the exercise screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never saved, so whistle and voice are on
                // unless switched off.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);

                Intent exerciseIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(exerciseIntent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities beneath this one in the task, so back
                // from the exercise screen does not return to earlier screens; transitions are
                // suppressed.
                finishAffinity();
            }
        }.start();

        // Dejar Sesión
        ImageView buttonSalir = findViewById(R.id.buttonClose);
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog pauses the countdown, and closing it without leaving keeps it
                // paused until Continue.
                DialogCerrarRutina cuadroDialogSalir = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView contactShare = findViewById(R.id.buttonShare);
        contactShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Title Send
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Sends only a plain-text store link through the system chooser; the countdown
                // stays paused.
                intent.setType("text/plain");
                String appLink = "https://play.google.com/store/apps/details?id="+"com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isPaused = false;
                isCanceled = false;

                // Captured before cancelling: the remainder from the last running tick, for
                // example 21700 ms, becomes the new timer's length.
                long durationMillis2 = timeRemaining;
                if (mCountDownTimer != null) {
                    // The previous timer's onTick reads the shared flags, so with isPaused now
                    // false it would tick again next to the new one; cancelling it first keeps
                    // exactly one live timer.
                    mCountDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                mCountDownTimer = new CountDownTimer(durationMillis2, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Keeps dividing by the original 60-second scale, so the bar resumes
                            // where it stopped: 21700 ms gives 36.
                            int current = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(current);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and end-of-rest sequence as the first timer.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                        progressBar.setProgress(0);

                        Intent exerciseIntent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(exerciseIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the GIF; the timer notices on its next tick
                // and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                isPaused = true;
                // With both flags set, the live timer cancels on its next tick and returns early
                // from onFinish, so going back cannot later open MainActivity15 as well.
                isCanceled = true;
                // Speaks the previous exercise's name rather than the upcoming one.
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicio0Name);

                Intent i = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Plain finish() ends only this screen, while the natural end of the countdown
                // uses finishAffinity.
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                isPaused = true;
                isCanceled = true;
                // Skipping speaks the upcoming name and opens the same screen the countdown would,
                // without the whistle.
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);

                Intent exerciseIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(exerciseIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, regardless of isPaused; the
        // countdown is untouched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Skipping super means back never exits directly; it shows the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina cuadroDialogSalir = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The leave-workout dialog is built and shown within its constructor; the created instance is
     * not used afterward.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just as the close and continue
            // buttons do, leaving the screen paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button btn_cancel = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flags the countdown abandoned before finishing, so no pending timer can open
                    // the exercise screen after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Goes back to Clase1ActivityNivel_1 with a new intent while this screen is
                    // already finishing.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityNivel_1.class);
                    startActivity(intent);
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Bottom Ad View
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener is attached after loading starts, and both of its callbacks are empty, so
        // ad events have no effect here.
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
            // Keeps the banner's pause and resume aligned with the activity lifecycle.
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
        if (mCountDownTimer != null) {
            // Stops the countdown so it no longer runs after the activity is destroyed.
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // The banner is released after the timer has been stopped.
            mBottomBanner.destroy();
        }
    }
}
