/*
 * Runs one timed exercise screen of a workout. It shows the exercise GIF from assets with its
 * title and tool icon, counts down 40 seconds on a text view and a progress bar, and then hands
 * off to the Pause_2 rest screen. The pause, continue, exit and skip controls reach the countdown
 * only through the shared fields isPaused, isCanceled and timeRemaining. A tick that sees either
 * flag cancels its own timer, and continue builds a fresh timer from the last saved remaining
 * time. Spoken cues and the whistle follow the "voz" and "pito" preferences, both on when unset. A
 * bottom banner and an interstitial ad are loaded at creation, and the interstitial is shown when
 * the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It is also the base of the progress
     * divisor (duration * 10) in both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts the exercise. The running timer reads it on each tick
     * and cancels itself, and onFinish ignores completion while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a pending tick or onFinish cannot also advance to
     * the rest screen. Only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts the countdown from
     * this value instead of from the full duration.
     */
    private long timeRemaining = 0;

    /**
     * Reloaded after every close by its listener, so the exit path in DialogCerrarRutina has a
     * fresh ad to show.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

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
                new DialogInfoClases5Nivel2Entreno7(MainActivity1.this);
            }
        });

        // Per-exercise data. The name becomes the title, and it is passed with the description,
        // GIF asset name and video id to the detail screen.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif  = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        // Name of the following exercise, appended to the spoken cue when moving on to the rest
        // screen.
        ejercicioNext = getResources().getString(R.string.z15);
        // The shared layout has image slots up to ejer15, and this exercise hides slots 11 through
        // 15.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If it cannot be read,
        // the view stays without animation, and the rest of setup, including the timer, still
        // runs.
        try {
            // set byte array directly from gif file
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final local copies fix the values that the info listener sends to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView toolImageView = findViewById(R.id.ejer1);
        toolImageView.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown first, so time does not run out while the
        // user reads.
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string parsed to 40. A non-numeric string would throw
        // NumberFormatException here and abort onCreate.
        String maxT = "40";
        duration = Integer.parseInt(maxT);

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //Opciones
        ImageView buttonContinuar;
        buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so tapping continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // Any earlier timer is cancelled before being replaced, so at most one instance
                // held in countDownTimer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with 100 ms ticks. For example, a pause at 23450 ms
                // restarts at 23450, and the text shows 23 again.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long currentCount) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(currentCount / 1000));
                            // Same scale as the first timer: 23450 / 400 gives progress 58, which
                            // keeps its place on the bar after a resume.
                            int progress = (int) (currentCount / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = currentCount;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }}.start();
                // Announces the resume only when voice is enabled. The pause and continue cues
                // share the TTS queue.
                if (sharedPref.getBoolean("voz", true)) {
                    String continu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continu);
                }
            }
        });

        ImageView buttonPausa;
        buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause2);
                }
                // The flag takes effect on the timer's next tick, which cancels it and leaves
                // timeRemaining at its last value for continue.
                isPaused = true;
            }
        });

        ImageView buttonLeft;
        buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow opens the same close dialog. It also sets isCanceled, which only
                // the continue button resets.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonRight;
        buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cannot also call
                // onCountdownFinish and open Pause_2 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nex = ejercicioNext;
                    ttsManager.initQueue(pausa + nex);
                }
                Intent pauseIntent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(pauseIntent);
                // Turns off the transition animation so the switch to the rest screen is instant.
                // Finishing removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar
        ImageView buttonCerrar;
        buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing only asks for confirmation. The countdown is paused meanwhile, and the
                // dialog decides whether to leave.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón share
        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing pauses first because the chooser covers the screen while the timer would
                // keep running.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned a half turn, so it fills from the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS engine is set up after the listeners, but they use it only when clicked, which
        // is after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the first run, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long currentCount) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(currentCount / 1000));
                    // Divides milliseconds by duration * 10 to get a percentage. With 40 s the
                    // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (currentCount / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = currentCount;
                }
            }
            @Override
            public void onFinish() {
                // Reaching zero while paused or cancelled does nothing. Otherwise the screen moves
                // to the rest screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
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
        // Restarts the GIF when the screen becomes visible again. The countdown's paused state is
        // not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the close confirmation, and the countdown is paused while it is
        // open.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only by a timer that ran to zero unpaused. It clears the bar, plays the whistle and
     * speaks the pause cue with the next exercise, each if enabled, and then replaces this screen
     * with Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause2 = getResources().getString(R.string.pausa);
            String nex = ejercicioNext;
            ttsManager.initQueue(pause2 + nex);
        }
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once with a request that registers DEVICE_ID as a test device. Both
     * listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad has been loaded.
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
        // Cancels the countdown so no tick or onFinish runs against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Built only for its side effect. The constructor creates, wires and shows the dialog, and the
     * object holds no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //setting custom layout to dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar;
            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir;
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar;
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss. isPaused stays true, so the countdown remains
            // stopped until the on-screen continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving goes to the plan screen and finishes this one.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the plan screen, shows the interstitial and cancels the countdown
                    // before finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno7.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
