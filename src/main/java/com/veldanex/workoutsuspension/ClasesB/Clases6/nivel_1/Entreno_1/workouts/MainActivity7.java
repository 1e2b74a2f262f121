/*
 * Runs one timed exercise step of a suspension-training routine: it shows the exercise title,
 * images and a looping GIF, counts down 35 seconds with a text counter and a progress bar, then
 * moves on to a pause screen. The isPaused and isCanceled flags are shared by every click handler
 * and by each timer instance. Handlers only set the flags, and a running timer cancels itself on
 * its next tick when it sees them; Continue then builds a fresh timer from the saved
 * timeRemaining. The step is left by timeout, by the left or right arrows, or through the exit
 * dialog, with an optional spoken cue and whistle controlled by the "voz" and "pito" preferences.
 * Banner and interstitial ads are requested in onCreate, and the banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the exercise; the timer's onTick reads it every 100 ms and
     * cancels itself, so pausing takes effect within one tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the step as abandoned (arrows or exit), so neither timer's onFinish can launch the
     * next pause screen after the user has already navigated away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick while running; Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes both the animation and, through isPaused, the
                // countdown; only the Continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif  = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        // Get the widget reference from xml layout
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Get the widget reference from xml layout
        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the GIF asset the screen simply shows no animation
        }

        // The anonymous listener below reads these copies, which an anonymous class can capture
        // only when they are final.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // En el siguiente paso asignas el recurso al componente XML que hemos creado para pintar
        // la imagen del ejercicio
        ImageView ejem = (ImageView)findViewById(R.id.ejer7);
        ejem.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = (LinearLayout)findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the detail screen pauses the step, so returning shows a frozen timer
                // until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length in seconds; it is used both for the first timer's length (35 * 1000 = 35000
        // ms) and as the divisor of the progress formula.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // SET OnClickListener continuar
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while already running, which keeps a second timer from being created
                // alongside the live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume builds a new timer from the last saved timeRemaining, because a
                // cancelled timer is not restarted. Continue cancels the old timer first.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34.
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            // Maps remaining time onto 0–100: the divisor is 35 * 10 = 350, so
                            // 35000 ms gives 100, 17500 ms gives 50 and anything under 350 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true when unset, so the spoken cue plays unless
                // it was switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String stringvoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringvoz);
                }
            }
        });

        // SET OnClickListener pausar
        ImageView BotonPausa = (ImageView)findViewById(R.id.pausa);
        BotonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Pausing does not touch the timer object directly; the next tick sees isPaused,
                // cancels, and timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stringvoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringvoz);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before navigating, so the still-running timer cancels instead
                // of also firing onFinish and opening Pause_8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stringvoz = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise's name, whereas the right arrow
                    // and timeout announce the next one.
                    String stringnext = ejercicioName;
                    ttsManager.initQueue(stringvoz + stringnext);
                }
                // The left arrow leads to Pause_7 and the right arrow and timeout lead to Pause_8,
                // so this screen sits between those two pause screens in the sequence.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stringvoz = getResources().getString(R.string.pausa);
                    String stringnext = ejercicioNext;
                    ttsManager.initQueue(stringvoz + stringnext);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // SET OnClickListener salir
        ImageView buttonBack = (ImageView)findViewById(R.id.buttonClose);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog is only shown here; the exercise stays paused whichever dialog button
                // is chosen, except Salir, which leaves the routine.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SET OnClickListener share
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress value empty the bar from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created after all listeners are registered, but the listeners use it only on a click,
        // which cannot happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duracion = duration * 1000;
        // The first timer ticks every 100 ms for 35000 ms; its tick and finish logic must stay
        // identical to the copy built by Continue.
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that reaches its end while paused or cancelled does nothing, so only an
                // uninterrupted countdown advances the routine.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defining the Interstitial Ad Unit id
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // Registering the listener before the first request means each closed interstitial
        // triggers a new load, so a later show has an ad ready.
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
        // Restarts the GIF each time the activity becomes visible; the countdown state is not
        // changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it pauses the step and asks for confirmation
        // through the exit dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Natural end of the countdown: resets the bar, optionally whistles and speaks the next
     * exercise, then replaces this screen with Pause_8 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" controls the whistle independently of "voz"; both default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String stringvoz = getResources().getString(R.string.pausa);
            String strignnext = ejercicioNext;
            ttsManager.initQueue(stringvoz + strignnext);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        // Passing 0 for both animations makes the switch to the pause screen instant, matching the
        // arrow buttons.
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The bottom banner loads once per activity; its listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard lifecycle calls made before onCreate assigns the banner.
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
        // Cancelling here stops ticks from updating views or launching Pause_8 after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed, so callers only need to
     * create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap simply dismisses it, leaving the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Closes every activity in this task and reopens the routine's overview, then
                    // shows the interstitial; isCanceled stops any pending timer callback from
                    // opening a pause screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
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

    /**
     * Called once from onCreate and again after every ad close, so each request replaces the ad
     * that was just used.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
