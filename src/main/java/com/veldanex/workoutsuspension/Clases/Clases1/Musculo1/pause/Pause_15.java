/*
 * Runs a 40-second rest countdown before the z75 exercise. The screen shows the exercise title and
 * animated GIF, the whole seconds left and a draining progress bar, then opens MainActivity15 when
 * the countdown ends. Timers and buttons share only three fields: isPaused and isCanceled, which
 * every tick and finish checks, and timeRemaining, from which the continue button builds a fresh
 * timer after a pause. Buttons that cover or leave the screen raise a flag first, so the running
 * timer cancels itself on its next tick instead of navigating later. The "pito" and "voz"
 * preferences decide whether a whistle and spoken text accompany each step, and an interstitial ad
 * is kept loaded for the exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise handled by MainActivity15. It counts down 40 seconds and
 * then opens that exercise, or moves to MainActivity14 or MainActivity15 on the arrow buttons.
 */
public class Pause_15 extends AppCompatActivity {

    // Ad Settings
    private AdView mBottomBanner;
    /**
     * Shown only by the exit dialog's leave button. It is requested in onCreate and requested
     * again from onAdClosed, so each closed ad is followed by a new load.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests of this class, the banner and the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the exercise before this one, read from z59; only the left button speaks it.
     */
    String ejercicio0Name;
    /**
     * Title, GIF asset name, description and video id of the upcoming exercise are set once in
     * onCreate and copied into the info screen's extras.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate before the timer starts or any listener is attached, so
     * no initQueue call runs on a null reference.
     */
    private TTSManager ttsManager = null;
    /**
     * Raised by info, the info dialog, close, share, pause, both arrows and back. Only the
     * continue button lowers it. Every tick and finish of every timer reads it.
     */
    private boolean isPaused = false;
    /**
     * Raised when the screen is being left through an arrow or the exit dialog, so a timer that is
     * still scheduled does not open MainActivity15 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and changes only on ticks taken while running, so a continue pressed before the
     * first tick restarts from 0 ms.
     */
    private long timeRemaining = 0; // Tiempo restante en el temporizador
    /**
     * Replaced by each continue press; keeping the current instance here lets continue and
     * onDestroy cancel whichever one is running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Rest length in seconds, used both for the starting milliseconds and for the progress
     * divisor.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so turning the device does not recreate the activity and run
        // onCreate again, which would start a new 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The previous exercise name comes from z59, while the title and description of the
        // upcoming one share the z75 key with the GIF asset.
        ejercicio0Name = getResources().getString(R.string.z59);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);

        // GIF
        ejercicioGif = "z75.gif";
        // VIDEO
        ejercicioVideo = "sFNgGBd9M7w";

        TextView ejerciciosText = findViewById(R.id.titulo);
        ejerciciosText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array and hands it to the view. If the asset
        // cannot be opened or read, the IOException is swallowed and the view gets no bytes, while
        // the rest of the screen still builds.
        try {
            AssetManager assetManager = Pause_15.this.getAssets();
            InputStream gifStream = assetManager.open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView icon = findViewById(R.id.ejer15);
        icon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the ejer15 drawable's shape and replaces its colour with colorRojo.
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies are captured by the anonymous listener below and hold the values as they
        // are at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown. On return, onStart restarts only
                // the GIF and leaves isPaused set, so the timer stays stopped until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Admob Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded once here; onResume, onPause and onDestroy later forward the
        // activity lifecycle to it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so millisInFuture below is 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored as its progress falls from 100 toward
        // 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown before the info dialog is built; nothing there lowers
                // isPaused again, only continue does.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClasesM1NoEquip(Pause_15.this);
            }
        });

        // Created with a 100 ms interval from 40000 ms. Each tick shows whole seconds and a 0–100
        // progress value. For example, at 30000 ms left the text reads 30000 / 1000 = 30 and the
        // progress is 30000 / (40 × 10) = 75.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // A raised flag makes the timer cancel itself on this tick instead of updating, so
                // timeRemaining keeps the last value seen while running.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Returns without sound or navigation if a flag was raised after the last tick.
                if (isPaused || isCanceled) return;

                // Both preferences read true when never set, so a fresh install gets the whistle
                // and the spoken name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String get_ejercicioName = ejercicioName;
                    ttsManager.initQueue(get_ejercicioName);
                }

                progressBar.setProgress(0);

                // Opens the exercise with no transition animation.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // MainActivity15 becomes the only screen left. The arrow buttons use finish()
                // instead, which closes only this screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor, and the countdown is
                // paused behind it.
                new DialogCerrarRutina(Pause_15.this);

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

                // Sends a plain-text store link through the system chooser. The countdown is
                // paused first because the chooser covers the screen.
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume with the sn_weiter string when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String get_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(get_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so it is not left ticking
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last stored timeRemaining. For example, paused at 12345 ms left,
                // the new timer runs 12345 ms and first shows 12. Its callbacks repeat the first
                // timer's logic, so a change to one must be made to both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String get_ejercicioName = ejercicioName;
                            ttsManager.initQueue(get_ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only raises the flag. The running timer cancels itself on its next tick,
                // and timeRemaining keeps that tick's value for continue.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String get_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(get_pause);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick. Without this, it could still finish and open MainActivity15 after
                // this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String get_ejercicio0Name = ejercicio0Name;
                    // Names the previous exercise, because the left button goes back to
                    // MainActivity14.
                    ttsManager.initQueue(get_ejercicio0Name);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and opens MainActivity15 at once, speaking the
                // same name the timer's finish would. Both flags stop the old timer from
                // navigating a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String get_ejercicioName = ejercicioName;
                    ttsManager.initQueue(get_ejercicioName);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Built with the application context; the listener requests a new ad whenever one is
        // closed.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation. The constructor builds and shows the dialog, so callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it. As with the close and continue buttons, dismissing
            // leaves isPaused set, and the countdown stays stopped until the screen's continue
            // button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving opens Clase1ActivityMusculo1 and shows the interstitial. It then
                    // marks the countdown cancelled so no pending finish navigates, and closes
                    // only this screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Requests a banner with DEVICE_ID registered as a test device; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
        // Cancelling here stops the current timer from ticking or finishing after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a new interstitial. It is called once from onCreate and again from the listener each
     * time an ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
