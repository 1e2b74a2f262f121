/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise's animated GIF from
 * assets and counts down 35 seconds on a text view and a reversed progress bar, then moves on to a
 * rest screen. Every button handler and the running timer share the isPaused and isCanceled flags:
 * the timer cancels itself on its next tick once either is set, and Continue builds a new timer
 * from the last stored timeRemaining. The "voz" and "pito" preferences, both on by default, switch
 * the spoken cues through TTSManager and the whistle, and banner and interstitial ads load
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that halts or leaves the countdown; the timer reads it only on its next
     * tick, so counting stops within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when leaving this screen; onFinish checks it too, so a timer that runs out after
     * the user has navigated away cannot open Pause_14 a second time.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last millisUntilFinished stored by a tick; Continue restarts from this value, which lags the
     * real remaining time by at most one tick.
     */
    private long timeRemaining = 0;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Seconds for this exercise; also the basis of the progress divisor (duration * 10).
     */
    private int duration;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused lets the running timer cancel itself while
                // the info dialog is up; only the Continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(MainActivity13.this);
            }
        });

        // The exercise shown here is fixed for this screen, while ejercicioNext is the name
        // announced when moving forward.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ejercicioNext = getResources().getString(R.string.z43);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // The whole GIF is read into memory; if the asset cannot be opened the exception is
            // swallowed, the view stays empty and the countdown still runs.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView imagen4 = findViewById(R.id.ejer13);
        imagen4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicios = findViewById(R.id.info);
        ejercicios.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        //Preferencias del usuario

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed at 35 seconds here; sharedPref is only consulted for the voice and
        // whistle switches.
        String value = "35";

        duration = Integer.parseInt(value);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the stored time: paused with 20,350 ms left, the new timer runs
                // 20,350 ms and its first tick shows 20 and progress 20350 / 350 = 58.
                long durationInMillis = timeRemaining;
                long tickDelay = 100L;

                // The old timer may still be waiting for its next tick, and isPaused is now false
                // again, so it is cancelled here to keep it from continuing beside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(durationInMillis, tickDelay) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Same display and progress arithmetic as the first timer built in
                            // onCreate.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso en un rango de 0 a 100
                            progressBar.setProgress(progress);

                            // Almacenar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Esta función se llama cuando la cuenta regresiva finaliza
                        onCountdownFinish();
                    }
                };

                timer.start();

               // Speaks the resume cue only when the voice preference is on or missing.
               if (sharedPref.getBoolean("voz", true)) {
                   String weiter = getResources().getString(R.string.sn_weiter);
                   ttsManager.initQueue(weiter);
               }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause cue is spoken before isPaused is set, and the timer stops on its next
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausado);
                }
                isPaused = true;
            }
        });

        ImageView buttonOtro = findViewById(R.id.left);
        buttonOtro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the abandoned timer neither updates the views nor
                // navigates. finish() removes this screen, and the zero transition makes the
                // switch to Pause_13 instant.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    // The cue is the pausa string joined directly to the current exercise's name,
                    // with no separator; the right arrow announces ejercicioNext instead.
                    String voz2 = voz + ejercicioName;
                    ttsManager.initQueue(voz2);
                }

                Intent int1 = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(int1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonOtro2 = findViewById(R.id.right);
        buttonOtro2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes to Pause_14, the same screen the natural end of the countdown opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String voz2 = voz + ejercicioNext;
                    ttsManager.initQueue(voz2);
                }

                Intent int1 = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(int1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor shows it by itself. Dismissing it with close or
                // continue leaves isPaused set, so the countdown stays stopped until the Continue
                // button is tapped.
                new MainActivity13.DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a plain-text chooser carrying the app's store link; the timer is paused
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String aux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"; //App link.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, aux);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // Inicializa el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);

        // Inicializa el TextView
        textView = findViewById(R.id.timer);

        // Created before any click can run, since listeners only fire after onCreate returns, so
        // the initQueue calls in the handlers always find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35,000 ms, ticking every 100 ms.
        long durationInMillis = duration * 1000;
        long tickDelay = 100L;

        timer = new CountDownTimer(durationInMillis, tickDelay) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The remaining ms divided by duration * 10 maps the run onto 0 to 100: with
                    // 35 s the divisor is 350, so 35,000 ms gives 100, 17,500 ms gives 50 and 349
                    // ms gives 0. The text shows whole seconds rounded down, so 34,999 ms shows
                    // 34.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso en un rango de 0 a 100
                    progressBar.setProgress(progress);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Skipped when paused or left, so only an uninterrupted countdown advances the
                // workout.
                if (isPaused || isCanceled) return;
                // Esta función se llama cuando la cuenta regresiva finaliza
                onCountdownFinish();
            }
        };

        // Counting begins as soon as the screen is built, without waiting for the GIF or TTS.
        timer.start();

        // Loaded now so one is ready when the exit dialog calls show(); onAdClosed loads the next
        // one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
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
        // The animation follows visibility; onStart restarts it whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen, and pauses the
        // countdown.
        new MainActivity13.DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish with both flags clear. It zeroes the bar, because the last tick
     * can leave a small value, plays the whistle, announces the next exercise, then replaces this
     * screen with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String voz2 = voz + ejercicioNext;
            ttsManager.initQueue(voz2);
        }
        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device; requestNewInterstitial builds its request the
        // same way.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null-checked because the banner field is assigned in onCreate.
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
        // Stops the countdown so it cannot update views or start Pause_14 after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation whose constructor builds and shows the dialog; callers keep no reference
     * to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the plan screen Clase6Nivel1Entreno1 is started fresh. isCanceled is then
                    // set so the stopped timer's onFinish cannot navigate.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the Continue button on the
                    // screen is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
