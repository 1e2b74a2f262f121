/*
 * Runs one timed exercise screen: it loads an animated GIF from the assets, counts down 40 seconds
 * with a seconds label and a progress bar, and, when the "voz" and "pito" preferences allow,
 * announces pause, resume and end through text-to-speech and a whistle. The pause, info, share,
 * close and back handlers never cancel the timer themselves. They set isPaused or isCanceled, and
 * the running timer cancels itself on its next tick. Continue then builds a fresh timer from
 * timeRemaining, the last value a tick recorded. A bottom banner and an interstitial ad are
 * requested at creation, and the interstitial is shown when the user exits the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by the pause, info, share, close and back handlers. A running timer reads it on every
     * tick and cancels itself, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the left arrow or by Salir in the close dialog, so a
     * running timer stops and its onFinish does nothing. Continue resets it.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left as of the last tick. It stays 0 until the first tick and is reset to 0 at
     * the end, and Continue refuses to run at 0, so a finished countdown cannot be resumed.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both ad requests so that device gets test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF is stopped and the timer is paused before the dialog opens, so the
                // countdown does not run while the user reads it.
                new DialogInfoClases9Nivel3(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView txTitulo = findViewById(R.id.titulo);
        txTitulo.setText(ejercicioName);

        ImageView txImage = findViewById(R.id.image);
        txImage.setImageResource(R.drawable.clases_b_09);

        gifImageView = findViewById(R.id.gifImageView);
        final InputStream inputStream;
        try {
            // If the asset cannot be opened or read, the exception is swallowed and the GIF view
            // stays empty while the timer still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                MainActivity15.this.startActivity(new Intent(MainActivity15.this, DetailActivityClases.class)
                        .putExtra("titulo", titu)
                        .putExtra("desc", des)
                        .putExtra("gif", g)
                        .putExtra("video", v)
                );
            }
        });

        ImageView image8 = findViewById(R.id.ejer8);
        image8.setImageResource(R.drawable.ic_tool_8);
        // Must be assigned before any handler or onCountdownFinish runs, because all of them read
        // the "voz" or "pito" flag from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

        // Length of the exercise in seconds. It sets the initial 40000 ms countdown and the
        // progress divisor duration * 10 = 400.
        duration = Integer.parseInt("40");

        ImageView image9 = findViewById(R.id.ejer9);
        image9.setVisibility(View.GONE);
        ImageView image10 = findViewById(R.id.ejer10);
        image10.setVisibility(View.GONE);
        ImageView image11 = findViewById(R.id.ejer11);
        image11.setVisibility(View.GONE);
        ImageView image12 = findViewById(R.id.ejer12);
        image12.setVisibility(View.GONE);
        ImageView image13 = findViewById(R.id.ejer13);
        image13.setVisibility(View.GONE);
        ImageView image14 = findViewById(R.id.ejer14);
        image14.setVisibility(View.GONE);
        ImageView image15 = findViewById(R.id.ejer15);
        image15.setVisibility(View.GONE);

        //anuncio banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the user pauses at 25.3 s left, timeRemaining holds about 25300, and
                // Continue starts a new 25300 ms timer.
                if (!isPaused || timeRemaining == 0) return;

                // Continue does nothing unless the countdown is paused and has time left. Then it
                // starts a new timer, cancelling the old one first.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el temporizador
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Si el temporizador está pausado o cancelado, cancelarlo
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0. The bar drains from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Acciones a realizar cuando finalice el temporizador
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue is spoken only after the new timer has started, and only if "voz"
                // is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = MainActivity15.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

            }

        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. Its next tick, at most about 100 ms later, sees
                // isPaused and cancels itself, leaving timeRemaining at the last recorded value.
                gifImageView.stopAnimation();

                String cancelado = null;
                if (sharedPref.getBoolean("voz", true)) {
                    cancelado = MainActivity15.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cancelado);
                }

                isPaused = true;
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set, so the running timer stops at its next tick and onFinish
                // cannot fire after this activity has finished.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }

                // Hands over to the rest screen with no transition animation and finishes this
                // activity, so Back does not return to a stopped exercise.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                MainActivity15.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog's Salir button leaves the routine. Cerrar and Continuar just
                // dismiss it, and the countdown stays paused until Continue on the main screen is
                // pressed.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system share chooser with a plain-text link and pauses the exercise
                // while the user shares.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the decreasing progress value visually empty from the
        // opposite end.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Created after the listeners that use it but still inside onCreate. Clicks are only
        // delivered after onCreate returns, so ttsManager is never null when a handler runs.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        int countdownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si el temporizador está pausado o cancelado, cancelarlo
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or cancelled must not trigger the end sequence, whistle
                // or voice.
                if (isPaused || isCanceled) return;
                // Acciones a realizar cuando finalice el temporizador
                onCountdownFinish();
            }
        }.start();

        // The interstitial is requested once here and is shown only from the Salir button in the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // After each shown ad is closed, a new one is loaded so a later show has content.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever the state of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same confirm dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the exercise: it empties the bar, shows the end text and stops the GIF. Setting
     * timeRemaining to 0 makes Continue a no-op from here on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Each sound cue is gated by its own preference, and both default to on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    private void setUpBottomBanner() {
        // Request test ads on devices you specify. Your test device ID is printed to LogCat when running in test mode
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener overrides do nothing, so load and close events of the banner have no effect
        // on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Banner
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed alongside the activity and destroyed with it in
        // onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks or onFinish callbacks from touching views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape be the only
            // visible frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused as the caller set it, so the timer does not
                    // restart on its own.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the level screen is started fresh.
                    MainActivity15.this.finishAffinity();
                    MainActivity15.this.startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));

                    // isCanceled is set after the ad is shown. Any tick still pending then cancels
                    // the timer, and onFinish is suppressed.
                    mInterstitialAd.show();
                    isCanceled = true;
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

    private void requestNewInterstitial() {

        // Uses the same test-device request as the banner. It is called at creation and after
        // every interstitial is closed.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
