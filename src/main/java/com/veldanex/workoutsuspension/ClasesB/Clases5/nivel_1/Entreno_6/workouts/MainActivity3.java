/*
 * Runs one timed exercise screen: it plays the exercise's GIF from the app assets, counts down 35
 * seconds on a text view and a reversed progress bar, then moves on to Pause_4 with a whistle and
 * a spoken prompt. Pausing never stops the timer directly; click handlers set isPaused or
 * isCanceled, and the running timer cancels itself on its next tick. The continue icon then starts
 * a fresh timer from the last recorded timeRemaining. The left and right arrows jump to Pause_3 or
 * Pause_4, and the close icon or the back key opens a dialog whose exit button leaves for
 * Clase5Nivel1Entreno6. Voice prompts and the whistle depend on the "voz" and "pito" default
 * preferences, and a bottom banner and an interstitial ad are loaded with test-device requests.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all timer state in fields, so the click handlers and both timer instances read and write
 * the same flags.
 */
public class MainActivity3 extends AppCompatActivity {
    /**
     * Created in onCreate after the click handlers are registered; the handlers use it only when
     * clicked, by which time init has run.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    // Duración del cuenta regresiva en segundos
    private int duration;
    /**
     * Set by the info, detail, pause, arrow, close, share and back actions; a running timer checks
     * it on every tick and cancels itself, and only the continue icon clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, by either arrow or the exit dialog, so that neither a tick
     * nor onFinish reacts any more; the continue icon resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue icon seeds its
     * new timer with this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;


    /**
     * Texts for the current exercise and the next one; the names feed the title and voice prompts,
     * and the current exercise's four values are passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info icon only stops the GIF and pauses before building
        // DialogInfoClases5Nivel1Entreno6 with this activity; nothing in this handler resumes the
        // timer.
        ImageView b = findViewById(R.id.buttonInfoClases);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                DialogInfoClases5Nivel1Entreno6 cdd = new DialogInfoClases5Nivel1Entreno6(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_17);
        ejercicioDesc = getResources().getString(R.string.trx_17);
        ejercicioGif = "trx_17.gif";
        ejercicioVideo = "bbwHnc35guY";
        ejercicioNext = getResources().getString(R.string.trx_07);


        ImageView m = findViewById(R.id.image);
        m.setImageResource(R.drawable.clases_b_05);
        TextView tv4 = findViewById(R.id.titulo);
        tv4.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array and hands it to the view before starting the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so that the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView imp = findViewById(R.id.ejer3);
        imp.setImageResource(R.drawable.ic_tool_8);

        // Tapping the description area pauses the countdown and opens DetailActivityClases with
        // the title, description, GIF asset name and video id as extras.
        LinearLayout describe = findViewById(R.id.info);
        describe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // Obtenemos la preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; with 35 the first timer runs 35000 ms and the progress
        // divisor below is 35 * 10 = 350.
        duration = Integer.parseInt("35");
        // bottom banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned just before this call, because setUpBottomBanner loads
        // the ad into it.
        setUpBottomBanner();


        ImageView ic = findViewById(R.id.continuar);
        ic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while the timer runs does not start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The paused timer may not have ticked since the flag was set; because isPaused is
                // false again it would keep running, so it is cancelled explicitly before being
                // replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciamos el temporizador de cuenta regresiva
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // actualización cada 100 ms
                    // Same tick logic as the first timer, and the divisor is still duration * 10,
                    // so a timer resumed at 20000 ms shows 20 and progress 20000 / 350 = 57, and
                    // the bar continues where it stopped.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag; the running timer notices it on its next tick
                        // and cancels itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizamos el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizamos la barra de progreso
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
                // The spoken resume prompt plays only when the "voz" preference is on; getBoolean
                // returns true when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textCrono = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textCrono);
                }
            }
        });

        // Pause only sets the flag and stops the GIF; the timer keeps the last timeRemaining and
        // cancels itself on its next tick.
        ImageView ip = findViewById(R.id.pausa);
        ip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textCrono = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textCrono);
                }
                // Pausamos la cuenta regresiva
                isPaused = true;
            }
        });

        // The left arrow goes to Pause_3 and announces the current exercise; both flags are set so
        // the timer stops on its next tick and its onFinish does nothing.
        ImageView executionSkipButton = findViewById(R.id.left);
        executionSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textCrono = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textCrono);
                }
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The right arrow matches the end of the countdown without the whistle: it announces the
        // next exercise and opens Pause_4.
        ImageView executionSkipButton2 = findViewById(R.id.right);
        executionSkipButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textCrono = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textCrono);
                }
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close builds and shows DialogCerrarRutina and pauses; dismissing the dialog leaves the
        // timer paused until the continue icon is tapped.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pauses before opening the system share chooser with a plain-text message; the timer is
        // still paused on return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating intent with action send
                Intent i = new Intent(Intent.ACTION_SEND);

                // Setting intent type as text to
                // Share the download Link
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Referenciamos el ProgressBar y TextView del layout
        progressBar = findViewById(R.id.progressBar);
        // Invertimos la ProgressBar
        progressBar.setRotation(180);
        // Both views are looked up before the first timer starts, because its onTick writes to
        // them.
        textView = findViewById(R.id.timer);
        // Initialize tts
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product 35 * 1000 = 35000 is widened to long on assignment.
        long durationMillis = duration* 1000;
        // Iniciamos el temporizador de cuenta regresiva
        countDownTimer = new CountDownTimer(durationMillis, 100) { // actualización cada 100 ms
            // At 35000 ms the first tick shows 35 and progress 35000 / 350 = 100; at 17500 ms it
            // shows 17 (integer division) and progress 50.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizamos el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizamos la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration* 10));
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

        // The interstitial is shown only from the exit dialog; each close requests a new one, so
        // an ad can be loaded for a later exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The GIF follows visibility: it restarts whenever the screen becomes visible and stops when
     * it is hidden, whatever the timer's pause state.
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
     * Builds and shows the exit confirmation inside its constructor, so creating an instance is
     * enough and callers keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so the window's default background is not drawn
            // behind the layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The exit button starts Clase5Nivel1Entreno6, shows the interstitial, marks the timer
            // as cancelled and then finishes this screen.
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Stops the paused timer for good; the dialog is then dismissed and this
                    // screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog; isPaused stays true, so the countdown resumes
            // only from the continue icon on the main screen.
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
     * Back does not leave the screen: it opens the exit dialog and pauses instead.
     */
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método que se llama cuando el temporizador de cuenta regresiva ha terminado
    private void onCountdownFinish() {
        // Set the progress bar to 0
        progressBar.setProgress(0);

        // Play a sound
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle depends on "pito", which counts as on when it was never set.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Play a voice
        if (sharedPref.getBoolean("voz", true)) {
            // Announces the next exercise, the same prompt as the right arrow.
            String textCrono = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(textCrono);
        }

        // Switch to the next activity
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        // A zero transition plus finish swaps straight to Pause_4 and removes this screen from the
        // back stack.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;
    /**
     * Created at the end of onCreate; only the exit dialog's exit button calls show on it.
     */
    private InterstitialAd mInterstitialAd;
    // Test device id for ad requests
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loads the banner with a request that marks DEVICE_ID as a test device; the listener
     * callbacks are empty.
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a timer that may still be running when the screen is destroyed mid-exercise, for
        // example by the system.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time; it is called once from onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
