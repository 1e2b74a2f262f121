/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF loaded from assets, and a 40-second countdown with a progress bar and seconds text. Two
 * countdown timers share the isPaused, isCanceled and timeRemaining fields: the timer started in
 * onCreate records the remaining milliseconds on each tick, and the continue button builds a new
 * timer from that saved value after a pause. When the countdown ends or the right arrow is tapped,
 * the screen speaks the next exercise if voice is enabled and replaces itself with Pause_12; the
 * left arrow goes to Pause_11 instead. A banner and an interstitial ad are loaded, and the
 * interstitial is shown when the user exits through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity locked to portrait. Most handlers set isPaused before opening another view, so the
 * running timer stops itself at its next tick.
 */
public class MainActivity11 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds. It is also the base for progress, since millis / (duration *
     * 10) maps the full duration to 100.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by any action that interrupts the exercise. A running timer checks it on every tick and
     * cancels itself instead of updating the views.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the screen is being left, by the arrow buttons or the dialog's exit, so no timer
     * tick or finish can act afterwards or trigger a second navigation.
     */
    private boolean isCanceled = false;

    /**
     * Last millisecond count reported by a tick. The continue button starts its new timer from
     * this value, so it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;

    /**
     * Texts for the current exercise plus the name of the next one, used for the title, the
     * details screen and the spoken announcements.
     */
    String
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Passed to both ad requests as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // The info icon stops the GIF and pauses the timer before opening the info dialog; the
        // timer resumes only through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno6 dialogInfoClases = new DialogInfoClases4Nivel1Entreno6(MainActivity11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView trainerImageView = findViewById(R.id.image);
        trainerImageView.setImageResource(R.drawable.clases_04);

        final TextView ejerName = (TextView) findViewById(R.id.titulo);

        ejerName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and starts it. If the asset cannot be opened, the
        // exception is swallowed and the GIF view is never given bytes.
        try
        {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[]bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch(IOException ex){ }

        // Final local copies captured by the details listener below and passed as extras to
        // DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);

        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed here as text and parsed, giving 40 seconds.
        String durationStr = "40";

        duration = Integer.parseInt(durationStr);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Defines el botón continuar
        ImageView casilla_continuar = (ImageView) findViewById(R.id.continuar);

        // The continue button rebuilds the countdown from the saved remaining time, since a paused
        // timer has already cancelled itself.
        casilla_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless a pause is active, so repeated taps cannot start a second timer
                // over a running one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick. For example, paused with 23,400 ms left, the new
                // timer runs 23,400 ms and the text first shows 23.
                long remaining = timeRemaining;

                // Cancels the previous timer so only one timer object drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled ) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0–100. With duration 40, 30,000 ms gives
                            // 30,000 / 400 = 75, and 40,000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume phrase only when the voice preference is on; it counts as on
                // when never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utterance);
                }

            }
        });

        //Defines el botón pausa
        ImageView casilla_pausa = (ImageView) findViewById(R.id.pausa);

        // Pause only sets the flag. The timer stops itself at its next tick, within about 100 ms,
        // and timeRemaining keeps the last value reported.
        casilla_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utterance);
                }
                isPaused = true;

            }
        });

        //Defines el botón pausa principio
        ImageView izquierda = (ImageView) findViewById(R.id.left);

        // Leaves this exercise for Pause_11 and announces the current exercise's name. Both flags
        // are set first so the old timer neither ticks nor finishes into a second navigation.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(utterance + nombre);
                }

                // finish removes this screen from the back stack, and the zero transition swaps
                // screens without animation.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Defines el botón pausa siguiente
        ImageView derecha = (ImageView) findViewById(R.id.right);

        // Moves on the same way the countdown's end does, announcing ejercicioNext, but sets both
        // flags first so the timer cannot also navigate.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(utterance + nombre);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The close icon asks for confirmation through DialogCerrarRutina and pauses the exercise
        // while the dialog is open.
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Sends the store link as plain text through a chooser, pausing the exercise before
        // leaving.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Rotated 180 degrees, so the bar is drawn mirrored as progress falls from 100 to 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created in onCreate before any button can be tapped, since every voice branch calls
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40,000 ms, and ticks every 100 ms drive the text and the bar.
        long durationInMillis = duration * 1000;

        // Initial timer for the full duration. Its tick and finish logic match the resume timer in
        // the continue handler.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled ) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Finish is ignored once paused or canceled, so pausing or leaving near zero does
                // not push Pause_12.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Created once per screen and loaded right away. After each close, onAdClosed requests a
        // new load for the exit path in the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }

        });

        requestNewInterstitial();

    }

    /**
     * The GIF restarts each time the activity becomes visible, independent of isPaused; the timer
     * is not touched here.
     */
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

    /**
     * Back never leaves directly. It pauses the exercise and opens the same close dialog as the
     * close icon.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog, so the exercise stays paused until
            // the continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit finishes this activity and those below it with the same affinity, then starts
            // the plan's screen and shows the interstitial. It also marks the timer canceled so no
            // later tick or finish acts.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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
     * Shared end of both timers. It empties the bar, plays the whistle and speaks the next
     * exercise according to the pito and voz preferences, both counted as on by default, then
     * replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String utterance = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;

            ttsManager.initQueue(utterance + nombre);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the bottom banner with a test-device request; the attached listener's callbacks are
     * empty.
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

    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed in
     * onDestroy.
     */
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
        // Cancels the timer currently stored in the field, so it stops ticking against views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on each call; it is called at start and from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
