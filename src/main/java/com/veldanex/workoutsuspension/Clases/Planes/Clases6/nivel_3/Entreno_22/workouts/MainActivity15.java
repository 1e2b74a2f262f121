/*
 * Runs one timed exercise step of a workout: it shows the exercise name, an animated GIF loaded
 * from assets, a 35-second countdown with a progress bar, and banner and interstitial ads. The
 * countdown is driven by a CountDownTimer whose callbacks read the shared isPaused and isCanceled
 * flags. The pause, info, share and close actions set those flags, and the timer then cancels
 * itself on its next tick. Resuming builds a fresh timer from timeRemaining, the last value
 * recorded by onTick. When the countdown ends, onCountdownFinish resets the display and may play a
 * whistle and speak through TTSManager, depending on the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.Clase6Nivel3Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {


    /**
     * Shown when the user leaves the routine from the close dialog; its listener reloads it after
     * each closing so the next show has an ad loaded.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests built in this class.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value, so it must
     * be set before any timer starts.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every action that interrupts the exercise; onTick and onFinish check it, so a running
     * timer stops itself instead of being cancelled directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a pending timer cannot reach onCountdownFinish after
     * that; the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it is zero before the first tick and after
     * the countdown ends, and the continue button reads zero as nothing to resume.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data set in onCreate and forwarded to the detail screen as intent extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases6Nivel1Entreno22 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases6Nivel1Entreno22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and marks the exercise paused before the info dialog opens, so
                // the countdown halts on its next tick and stays halted until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22 (MainActivity15.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory from assets and handed to the view as bytes; if
            // the asset cannot be opened, no animation is set and onCreate carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ejecutar Info Ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // The final copies above are captured by this listener and sent as the "titulo", "desc",
        // "gif" and "video" extras.
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent detail_intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                detail_intent.putExtra("titulo", title);
                detail_intent.putExtra("desc", desc);
                detail_intent.putExtra("gif", gif);
                detail_intent.putExtra("video", video);
                startActivity(detail_intent);
            }
        });

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so every run of this step lasts 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes only from a paused state with time left, so a tap while the timer is
                // running, or after the end reset timeRemaining to 0, does nothing.
                if (!isPaused || timeRemaining == 0) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled first so that two timers never update the same
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved remaining time; for example, resuming at 20400
                // ms shows 20 and sets progress to 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining fraction as a percentage: with duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50, and
                            // integer division makes 349 ms give 0.
                            int progressvalue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressvalue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or canceled, the timer stops itself here, and
                            // timeRemaining keeps the last unpaused value for continue.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Stops a countdown the user has already paused or left from running the
                        // end sequence.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference has never been written.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pausar
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pause does not cancel the timer itself; this flag makes the next tick cancel it,
                // about 100 ms later at most.
                isPaused = true;
            }
        });

        // Ir a Pause
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer cannot reach onCountdownFinish once the screen
                // moves on; the spoken text is the pause string followed by the exercise name.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }
                Intent intentgpause = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intentgpause);
                // Turns off the transition animation so the switch to the pause screen is
                // immediate, and finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // This step has no forward arrow, so the right button is hidden.
        right.setVisibility(View.GONE);



        //Cerrar Rutina
        ImageView cerrarC6Nivel1Entreno22 = findViewById(R.id.buttonClose);
        cerrarC6Nivel1Entreno22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close confirmation and pauses the exercise; the dialog's continue
                // button only dismisses it, so the user must tap continue on this screen to
                // resume.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShareClases6Nivel1Entreno22 = findViewById(R.id.buttonShare);
        buttonShareClases6Nivel1Entreno22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser; the exercise is
                // paused first because the chooser covers this screen.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it empties toward the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created after the click listeners are attached, but those listeners only reach it when
        // tapped, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long: 35 * 1000 = 35000 ms.
        long time = duration * 1000;
        // Its callbacks match the continue button's timer line for line, so a change to one must
        // be made in both.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressvalue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressvalue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Built with the application context and loaded once here; the closed-listener then
        // requests a fresh ad after every showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible: it starts in onStart and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the same close dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // Procedure when the main-countdown finished
    private void onCountdownFinish() {
        // Sets the display to its end state; timeRemaining is reset to 0 so that later taps on
        // continue are ignored.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle also defaults to on when "pito" has never been written.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    private void requestNewInterstitial() {

        // Builds a request tagged with DEVICE_ID and starts loading; it runs once from onCreate
        // and again each time the interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(DEVICE_ID);

        AdRequest adRequest = adRequestBuilder.build();
        // Loading starts before the listener is attached, and both listener callbacks are empty.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's own pause and resume in step with the activity's lifecycle.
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
        // Cancelling here stops ticks from reaching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Close-confirmation dialog that is built and shown as a side effect of its constructor, so
     * callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, the same as the close icon, and on
            // every dismiss-only path the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarClases = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonCerrarClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, shows the interstitial and sets isCanceled so this
                    // screen's timer stops on its next tick. The dialog is then dismissed and this
                    // activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes when continue is tapped on the
                    // main screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
