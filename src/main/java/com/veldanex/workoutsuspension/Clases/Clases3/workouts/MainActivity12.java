/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and animated
 * GIF, counts down 50 seconds with a progress bar and numeric readout, and then moves on to the
 * pause screen for the next exercise. Pausing, info screens and the close dialog all set isPaused,
 * and a running timer cancels itself on its next tick once it sees that flag. The continue button
 * rebuilds the timer from the last remembered timeRemaining. Leaving through the arrows or the
 * close dialog sets isCanceled so that no timer callback navigates again. Voice prompts and a
 * whistle are governed by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.DialogInfoClases3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases3.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases3.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * True while the countdown should not advance; the tick callbacks read it and stop their
     * timer.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so that neither onTick nor onFinish of any timer acts
     * afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts a fresh
     * timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it also scales the progress bar in the tick callbacks.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    public final static String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Text for this exercise and the name announced for the following one come from string
        // resources; the GIF is read by file name from assets.
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";
        ejercicioNext = getResources().getString(R.string.z96);

        ImageView gif = findViewById(R.id.image);
        gif.setImageResource(R.drawable.clases_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the screen
        // continues without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies are captured by the info listener below, so it sends the values these
        // fields hold now.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen stops the animation and marks the countdown paused; it resumes
        // only through the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // preferencia tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed to 50 seconds; the shared preferences are used only for the voice and whistle
        // switches.
        duration = Integer.parseInt("50");

        ImageView info_clase = findViewById(R.id.buttonInfoClases);
        info_clase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3NoEquip(MainActivity12.this);
            }
        });

        //codigo para el anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If you want to show an Ad at the bottom of the page, call this method
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start several timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before being replaced, so only one timer updates
                // the views.
                if (timer != null) {
                    timer.cancel();
                }
                // crear un temporizador con el tiempo restante
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns remaining time into a 0–100 value: with duration 50, 30,000 ms
                            // / (50 × 10) = 60, so the bar shows 60.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String autoWeiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager and the views used here are assigned later in onCreate, which
                    // returns before any click can be handled.
                    ttsManager.initQueue(autoWeiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String autoPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(autoPause);
                }
                // Only the flag is set; the running timer cancels itself on its next tick, within
                // about 100 ms, and keeps the last timeRemaining.
                isPaused = true;
            }
        });

        // volver al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving so that the old timer neither ticks nor fires
                // onFinish after the switch to the previous pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String autoPause = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the pause prompt followed by this exercise's own name, since the
                    // previous pause screen leads back here.
                    ttsManager.initQueue(autoPause + next);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch instant; finish drops this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // pasar al siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        // Skipping ahead goes to the same screen and announcement that the natural end of the
        // countdown reaches, without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String autoPause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(autoPause + next);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // cerrar rutina antes de terminar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog shows as soon as it is constructed; the countdown stays paused until the
        // continue button is pressed, even if the dialog is dismissed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir modo texto
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Offers a plain-text share through the system chooser and pauses the countdown first.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty from the other side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so voice prompts from the buttons and from
        // onCountdownFinish have an engine.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // crear un temporizador que dure 50 segundos
        long millisInFuture = duration * 1000;
        CountDownTimer countdown = new CountDownTimer(millisInFuture, 100) {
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
                // Navigation happens only when the count ran out while neither paused nor
                // cancelled.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countdown.start();
        // Kept in the field so that the continue button and onDestroy can cancel it.
        timer = countdown;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, whether or not the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an unpaused, uncancelled onFinish: it empties the bar, plays the whistle if
     * "pito" is on, announces the next exercise if "voz" is on, and opens the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String autoPause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(autoPause + next);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //codigo para el anuncio
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device and is loaded into the bottom banner;
        // the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

        // The banner is forwarded the activity's resume and pause so that it follows the screen's
        // lifecycle.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer still running from firing callbacks after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // callback cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply the dialog's visible
            // shape.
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
                    // Confirming exit marks the countdown cancelled, closes this screen and opens
                    // the class overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class));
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
}
