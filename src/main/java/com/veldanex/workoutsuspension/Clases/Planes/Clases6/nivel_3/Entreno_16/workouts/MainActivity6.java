/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 40 seconds on a text view and a reversed progress bar, and then opens a
 * pause screen. Pausing works through two shared flags, isPaused and isCanceled, which every tick
 * checks: a tick that sees either flag cancels its own timer, and Continue builds a fresh timer
 * from the last saved timeRemaining. The arrows, the end of the countdown and the close dialog
 * each leave the screen, and they speak through TTSManager when the "voz" preference is on. A
 * bottom banner and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.Clase6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.DialogInfoClases6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to both ad requests, for the bottom banner and for the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It sets the first timer's length and is also the divisor that
     * turns milliseconds into a progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Set by every control that interrupts the exercise. Continue is the only place that clears
     * it.
     */
    private boolean isPaused = false;  // Control the pause state
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or the Salir button). With isPaused, it stops the
     * running timer at its next tick and keeps onFinish from navigating a second time.
     */
    private boolean isCanceled = false;  // Control the cancel state
    /**
     * The last millisecond value a running tick saw. Continue uses it as the length of the next
     * timer, so the countdown resumes near where it stopped.
     */
    private long timeRemaining = 0;  // Keep track of the remaining time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the animation and raises the pause flag, so the
                // countdown stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno16 dialogInfoClases6Nivel3Entreno16 = new DialogInfoClases6Nivel3Entreno16(MainActivity6.this);

            }
        });

        // The exercise's display name, description, asset GIF and video id. They fill the title,
        // the GIF view and the detail screen's extras.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // Name of the following exercise. The right arrow and the normal end of the countdown
        // announce it.
        ejercicioNext = getResources().getString(R.string.z102);

        final ImageView imageColor = findViewById(R.id.image);
        imageColor.setImageResource(R.drawable.clases_06);

        final TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be opened,
            // the exception is ignored and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies of the exercise data for the info listener below to pass as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to the detail screen pauses the exercise, and the user has to press
                // Continue to resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Initialize preferences and other components
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds, so the first timer below runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        // Setup ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Initialize UI elements
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts while paused. This keeps a second timer from being started on
                // top of a running one.
                if (!isPaused) return; // Continuar ejercicio
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // With 40 s configured and a pause at 18400 ms, the new timer runs 18400 ms. The
                // display shows 18 and the bar shows 18400 / 400 = 46.
                long countdownDuration = timeRemaining; // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels the old timer, if it still exists, before the field is replaced.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 400 for 40 s, so the value falls from
                            // 100 at 40000 ms to 50 at 20000 ms. The same scale holds after a
                            // resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update remaining time
                        } else {
                            // Pause or cancel the countdown
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // An interrupted timer must not navigate. The arrow handlers already start
                        // their own screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Announces the resume only when the "voz" preference is on, which it is by
                    // default.
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // Pausar ejercicio
                // Pause only stops the GIF and sets the flag. The running timer cancels itself at
                // its next tick, after timeRemaining was last saved.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags go up before leaving, so the timer stops without calling
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise's name before going
                    // back to Pause_6.
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation between the exercise and pause
                // screens.
                overridePendingTransition(0, 0);
                // This screen is removed from the back stack. Returning goes through the pause
                // screen, not here.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same as the left button: the running timer is stopped via the flags before
                // leaving for Pause_7.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The right arrow announces the following exercise, unlike the left arrow,
                    // which repeats the current one.
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog object builds and shows it. The exercise stays paused until
                // Continue is pressed, whichever dialog button is used.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing also pauses the exercise, because the chooser covers the screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Initialize progress bar and timer
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Set up before the first timer starts, because the Continue, Pause, arrow and finish
        // paths all queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        long countdownDuration = duration * 1000;
        // The first countdown. Its tick and finish logic matches the timer that Continue builds,
        // so pausing and resuming behave the same either way.
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update remaining time
                } else {
                    // Pause or cancel the countdown
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only an uninterrupted countdown reaches the automatic move to the next pause
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // After each close, a new interstitial is requested, so one can be ready for the next
        // Salir.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load of the interstitial, done once at creation.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible again. The countdown state is left
        // as it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() { // Desactivar el botón de retroceso
        // super is not called, so Back never closes the screen directly. It opens the exit dialog
        // and pauses the exercise.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses the dialog, the same as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir, buttonContinuar;
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses. The exercise stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { //Salir: enviar a Clase6Nivel3Entreno16
                    dialog.dismiss();
                    // Clears this activity and the others in its task before opening the routine's
                    // main screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class);
                    startActivity(intent);
                    // The interstitial shows after the routine screen is requested. Then
                    // isCanceled keeps the stopped timer from doing anything more.
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses like the close icon. Resuming still needs the screen's own
                    // Continue control.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * This runs only when a timer reaches zero without being paused or cancelled. It plays the
     * whistle and announces the next exercise, each gated by its own preference, which defaults to
     * on. Then it moves on to Pause_7.
     */
    private void onCountdownFinish() {
        // Empties the bar, since the last tick can leave a small leftover value.
        progressBar.setProgress(0);
        // The whistle has its own "pito" preference, on by default, separate from the voice.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }
        // The normal end of the exercise goes to the same Pause_7 screen as the right arrow.
        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
            // Loads the banner once, at creation. The listener's two callbacks do nothing.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
            mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still running, so no tick or finish touches views or starts screens
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a new request each time. It runs at creation and after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
