/*
 * Runs one timed exercise screen of a suspension workout: it shows the exercise name, a GIF loaded
 * from assets and a 20-second countdown, then opens the Pause_2 screen when time runs out or the
 * user skips ahead. The actions share the isPaused, isCanceled and timeRemaining fields. Pause,
 * info, share, detail and close only raise flags, and each running timer checks those flags on
 * every tick and cancels itself. Resuming builds a fresh timer from timeRemaining. Voice prompts
 * and a whistle follow the "voz" and "pito" preferences, and banner and interstitial ads are
 * loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Test-device id added to both ad requests, the one built in setUpBottomBanner and the one
     * built in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is also the divisor that scales milliseconds left into bar
     * progress, so it must not be zero.
     */
    private int duration;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    /**
     * Raised by every action that covers or leaves the countdown. A running timer reads it on each
     * tick and cancels itself when it is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned, so a late onFinish does not hand off to the next screen;
     * the continue button clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoFullSession0 = findViewById(R.id.buttonInfoClases);
        buttonInfoFullSession0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and raising isPaused is the pattern every covering action
                // follows; the live timer then stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno10(MainActivity1.this);
            }
        });

        // The name and the description both read the same string resource.
        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        ejercicioNext = getResources().getString(R.string.trx_15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView ejercicioName_ = findViewById(R.id.titulo);
        ejercicioName_.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays without an
        // animation.
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(b);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the info listener, so the detail screen receives the values as
        // they are set here.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView buttonDetail = findViewById(R.id.ejer1);
        buttonDetail.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, so this always yields 20 and cannot throw.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView mContinue = findViewById(R.id.continuar);
        mContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so a second timer is never started
                // on top of a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A resume starts a new timer from the last stored time; the earlier timer is
                // cancelled first.
                long duration_in_ms = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration_in_ms, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer. With duration 20 the divisor is
                            // 200, so 20000 ms left gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the hand-off if the user paused or left before this resumed timer
                        // ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is on, which defaults to true when
                    // unset.
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }// Fin codigo Voz
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }// Fin codigo Voz
                // Only the flag changes here; the timer sees it on its next tick and cancels
                // itself.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, and the reference is not
                // used afterwards.
                DialogCerrarRutina dialogoMarcoBoton = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the close button, this also marks the countdown cancelled; the continue
                // button clears both flags.
                isCanceled = true;
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raising both flags stops the old timer from updating views or calling
                // onCountdownFinish after this activity finishes.
                isPaused = true;
                isCanceled = true;
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String stringStart = getResources().getString(R.string.pausa);
                    String stringEnd = ejercicioNext;
                    ttsManager.initQueue(stringStart + stringEnd);
                }// Fin codigo Voz
                Intent myIntent = new Intent(MainActivity1.this, Pause_2.class);
                MainActivity1.this.startActivity(myIntent);
                // Zero animation ids make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCloseTimer = findViewById(R.id.buttonClose);
        buttonCloseTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogoMarcoBoton = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShareTimer = findViewById(R.id.buttonShare);
        buttonShareTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // These views must be bound before the first timer starts below, because its onTick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite end as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20000 ms for the first timer.
        long duration_ = duration * 1000;

        countDownTimer = new CountDownTimer(duration_, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 maps the full length to 100. For example, 20000 /
                    // 200 = 100, and 3000 ms left gives 15. The label shows whole seconds
                    // truncated, so 19950 ms reads 19.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how pause, skip and exit stop this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips the hand-off if the countdown was paused or abandoned before it ran out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Requests another ad after each interstitial closes, so one can be ready for the next
        // exit.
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
        // Restarts the animation on every return to the screen, including from the detail screen,
        // while the countdown stays paused until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog as the close button instead of leaving
        // directly.
        DialogCerrarRutina dialogoMarcoBoton = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar whatever value the last tick left.
        progressBar.setProgress(0);
        // The whistle plays only when "pito" is on, and it defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // TTS
        if (sharedPref.getBoolean("voz", true)) {
            String stringStart = getResources().getString(R.string.pausa);
            String stringEnd = ejercicioNext;
            ttsManager.initQueue(stringStart + stringEnd);
        }// Fin codigo Voz
        // Hand-off to the next step. finish() removes this screen, so back from the pause screen
        // does not return here.
        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Confirmation dialog for leaving the workout; constructing it shows it at once. Its close and
     * continue buttons only dismiss it, so the countdown stays paused until the screen's continue
     * button is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCloseCuadroDialogoMarcoBoton = dialog.findViewById(R.id.buttonCerrar);
            Button exitTimer = dialog.findViewById(R.id.buttonSalir);
            Button continueTimer = dialog.findViewById(R.id.buttonContinuar);

            buttonCloseCuadroDialogoMarcoBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exitTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit returns to the Clase5Nivel3Entreno10 screen, shows the interstitial
                    // over it and marks the countdown cancelled before this activity finishes.
                    Intent myIntent = new Intent(getApplicationContext(), Clase5Nivel3Entreno10.class);
                    startActivity(myIntent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continueTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The test device is registered on the request before the banner loads it.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity.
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
        // Cancels the timer, so it stops driving this activity's views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request and loads the interstitial; it is called once at startup and again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
