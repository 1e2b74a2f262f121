/*
 * Runs a rest countdown of 45 seconds that ticks every 100 ms and updates a seconds label and a
 * progress bar. When it ends, it plays a whistle and speaks the exercise name if the stored
 * preferences allow, then opens the exercise screen. Each control that interrupts the rest writes
 * the shared isPaused and isCanceled flags, and each timer checks them on every tick.
 * timeRemaining carries the last ticked value from one timer to the next, so resuming continues
 * from where the pause stopped. The screen also shows the exercise GIF from the app assets, a
 * detail link and a bottom banner ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise of MainActivity8. It counts down 45 seconds, then
 * announces that exercise and opens MainActivity8. Pausing works through the isPaused and
 * isCanceled flags. Apart from the continue button, which cancels the previous timer before
 * starting a new one, click handlers never stop a timer directly; the running timer reads the
 * flags on its next tick and cancels itself.
 */
public class Pause_8 extends AppCompatActivity {
    /**
     * Default preferences, read each time a sound is about to play; "pito" controls the whistle
     * and "voz" controls speech, and both default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. The tick handlers use it both for the starting time and as the
     * divisor for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit controls. The running timer then cancels on its next tick
     * and never reaches onFinish, so it cannot open MainActivity8 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the rest was neither paused nor canceled.
     * The continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * The most recently started countdown, so that only one timer runs at a time.
     */
    private CountDownTimer activeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo;
        buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; the running timer stops at its next tick.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(Pause_8.this);
            }
        });

        // Name of the preceding exercise, used only when the left control announces where it goes.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);
        // Final local copies that the anonymous click listener below captures and puts into the
        // intent extras.
        final String titulo_intent = ejercicioName;
        final String desc_intent = ejercicioDesc;
        final String gif_intent = ejercicioGif;
        final String video_intent = ejercicioVideo;
        // Opening the detail screen pauses the rest. Returning restarts the GIF in onStart but
        // leaves isPaused set, so the countdown waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_intent);
                intent.putExtra("desc", desc_intent);
                intent.putExtra("gif", gif_intent);
                intent.putExtra("video", video_intent);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45, so millisInFuture becomes 45000 ms.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the filled part is drawn from the opposite end to the
        // default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up here so it is ready before any announcement in the timer or the buttons.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        CountDownTimer downTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or canceled rest makes the timer cancel itself. This tick then leaves
                // the label, the bar and timeRemaining unchanged, so the stored value stays the
                // last live one.
                if (!isPaused && !isCanceled){
                    // Whole seconds, truncated: 44999 ms shows 44, and any value below 1000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 450, so the value is the percentage of the
                    // full rest left. 45000 ms gives 100, 22500 gives 50 and 449 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A rest paused or canceled before the end does not whistle, speak or open the
                // next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerV = ejercicioName;
                    ttsManager.initQueue(ejerV);
                }

                // Clears the bar, because the last tick can leave a small nonzero value.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears the whole task, not just this screen. Back from MainActivity8 therefore
                // cannot return here.
                finishAffinity();
            }
        };
        downTimer.start();
        // Kept so that the continue button and onDestroy can cancel this timer.
        activeTimer = downTimer;

        ImageView buttonClose;
        buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses the rest. Closing that dialog in any way other
        // than its exit button leaves the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        // Pauses the rest before opening the system share chooser with a plain-text body.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView btnStart = findViewById(R.id.continuar);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the countdown is running, so tapping continue mid-rest cannot
                // start a second timer.
                if (!isPaused) return;
                // Check pref for voice
                if (sharedPref.getBoolean("voz", true)) {
                    String mSn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mSn);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clears both flags before the new timer starts, because its first tick would
                // otherwise cancel it at once.
                isCanceled = false;
                // The old timer may already have cancelled itself on a tick. Cancelling again
                // matters when no tick has run since the pause.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }

                // Resumes from the saved time but still divides by the full duration. If the pause
                // came at 30000 ms, for example, the bar resumes at 30000 / 450 = 66 rather than
                // back at 100.
                CountDownTimer downTimer = new CountDownTimer(timeRemaining, 100) {


                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        // Same completion steps as the first timer, with the same pause and cancel
                        // guard.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Voice Ansage
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerV = ejercicioName;
                            ttsManager.initQueue(ejerV);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                downTimer.start();
                activeTimer = downTimer;
            }
        });

        ImageView buttonPausa;
        buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the running timer sees isPaused within about 100
        // ms and cancels itself.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mSn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mSn);
                }
            }
        });

        ImageView buttonLeft;
        buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the running timer so its onFinish cannot also launch MainActivity8 after
                // this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since this control goes back to
                    // MainActivity7.
                    String ejerV = ejercicio0Name;
                    ttsManager.initQueue(ejerV);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's completion, this finishes only this screen and leaves earlier
                // activities on the back stack.
                finish();
            }
        });

        ImageView buttonRight;
        buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause. The running timer is stopped first so MainActivity8
                // is not opened twice.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerV = ejercicioName;
                    ttsManager.initQueue(ejerV);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, so earlier activities stay on the back stack, unlike the
                // finishAffinity used when the countdown completes.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the rest is still
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown itself is not touched here.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the exit confirmation and pauses the countdown
        // instead.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its handlers can set the activity's isCanceled and call finish on it.
     * Constructing it builds and shows the dialog at once, and callers keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it like the close and continue
            // buttons do, with no change to the flags.
            dialogCerrar.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrar.findViewById(R.id.buttonContinuar);

            // Only dismisses the dialog. isPaused stays set, so the countdown resumes only through
            // the screen's continue button.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the timer so it cannot open MainActivity8 after the user has left
                    // for the plan screen.
                    isCanceled = true;
                    dialogCerrar.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
                }
            });

            // Despite its label, this button only closes the dialog; the rest stays paused until
            // continue is tapped on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();
        }
    }

    /**
     * Loads the bottom banner once with a request that registers DEVICE_ID as a test device. The
     * listener set afterwards has empty callbacks.
     */
    private void setUpBottomBanner() {

        // add call back to see events
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomAdRequest);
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
        // Forwards the lifecycle to the banner. The null check covers a banner that is not yet
        // assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses banner activity while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current countdown so it does not keep ticking and touching views after the
        // screen is destroyed.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources with the activity.
            mBottomBanner.destroy();
        }
    }
}
