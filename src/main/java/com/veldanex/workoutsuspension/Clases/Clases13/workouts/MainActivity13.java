/*
 * Runs one timed exercise screen of a workout. It loads an animated GIF from the app's assets,
 * counts down from 40 seconds while updating a text timer and a progress bar, and then opens the
 * next pause screen. Every button handler and both countdown callbacks share the fields isPaused,
 * isCanceled and timeRemaining. Handlers set the flags, the countdown reads them on its next tick
 * and stops, and the continue button starts a fresh countdown from the saved remaining time.
 * Spoken cues and the whistle follow the "voz" and "pito" preferences, both on by default, and
 * banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * True once any control halts the exercise; only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving; unlike isPaused, it also keeps onFinish from opening the
     * next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; the progress arithmetic divides by duration * 10, so it must not
     * be zero.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Default shared preferences, read for the "voz" and "pito" switches.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z103);
        ejercicioDesc = getResources().getString(R.string.Desc_z103);
        ejercicioGif = "z103.gif";
        ejercicioVideo = "DILcloQLjns";
        ejercicioNext = getResources().getString(R.string.z104);

        ((ImageView) MainActivity13.this.findViewById(R.id.image)).setImageResource(R.drawable.clases_13);
        ((TextView) MainActivity13.this.findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = MainActivity13.this.findViewById(R.id.gifImageView);

        try {
            // The GIF is read whole into memory from the assets folder; if the file can't be
            // opened, the view is left without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) MainActivity13.this.findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) MainActivity13.this.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Halts the countdown while the detail screen is open; the user resumes with the
                // continue button.
                isPaused = true;
                Intent j = new Intent(MainActivity13.this, DetailActivityClases.class);
                j.putExtra("titulo", title);
                j.putExtra("desc", desc);
                j.putExtra("gif", gif);
                j.putExtra("video", video);
                MainActivity13.this.startActivity(j);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty seconds, giving 40000 ms for the first countdown below.
        duration = Integer.parseInt("40");

        ((ImageView) MainActivity13.this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13NoEquip(MainActivity13.this);
            }
        });

        mBottomBanner = MainActivity13.this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) MainActivity13.this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, so repeated taps can't start a second countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still held before the reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, so the text and bar
                // pick up where the pause left them.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly. These flags end a running
                        // countdown early, so every control that halts the exercise must set one of
                        // them.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Percentage of time left: with duration 40 the divisor is 400, so
                            // 20000 ms left gives 50 and 40000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // ttsManager is created later in onCreate, but this handler runs only on a click,
                // after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) MainActivity13.this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is read on the next tick, which stops the countdown; timeRemaining
                // keeps the value from the tick before.
                isPaused = true;
            }
        });

        ((ImageView) MainActivity13.this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running countdown and keeps its onFinish from also
                // opening Pause_14 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }
                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(i);
                // Zero resources turn off the transition animation, so the switch between exercise
                // and pause screens is instant.
                MainActivity13.this.overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so going back from the
                // pause screen doesn't return here.
                MainActivity13.this.finish();
            }
        });

        ((ImageView) MainActivity13.this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }
                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(i);
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });

        ((ImageView) MainActivity13.this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object shows itself from its constructor. The exercise stays paused
                // even if the dialog is dismissed, until continue is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) MainActivity13.this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity13.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotar la barra de progreso 180 grados
        progressBar.setRotation(180); // Rotar 180 grados

        textView = findViewById(R.id.timer);
        // Created before countDownTimer.start() because the tick and finish callbacks speak
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cast to long before multiplying, so the millisecond value is computed in long
        // arithmetic.
        long durationMillis = (long) duration * 1000;

        // Same callbacks as the continue button's timer, but starting from the full duration.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10)); // porcentaje de tiempo restante (0-100)
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed another is requested, so one is loading for the next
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
        // Only the animation restarts here; the countdown flags are left as they were.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //INTERCEPTAR BUTTON_BACK AL PULSAR
        new DialogCerrarRutina(MainActivity13.this);
        // Without a call to super, back never closes the screen directly; leaving goes through the
        // dialog's exit button.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the countdown ends with neither flag set. It empties the bar, whistles and
     * announces the next exercise if those preferences allow, then moves to Pause_14 like the
     * right arrow.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        Intent i3 = new Intent(MainActivity13.this, Pause_14.class);
        MainActivity13.this.startActivity(i3);
        MainActivity13.this.overridePendingTransition(0, 0);
        MainActivity13.this.finish();
    }

    /**
     * A throwaway wrapper: building it shows the dialog, and nothing keeps the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close and continue
            // buttons do.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the class overview screen; isCanceled keeps any pending countdown
                    // callback from opening Pause_14 after this.
                    MainActivity13.this.startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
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

    private void setUpBottomBanner() {
        // Banner and interstitial requests both register DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    // RENDIMIENTO AUTOMATICO DE LA PUBLICIDAD ▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼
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
        // Stops the countdown along with the activity so its callbacks have nothing left to drive.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time; it is called once from onCreate and again after every
     * closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest2);
    }
}
