/*
 * Runs a 50-second rest countdown between two exercises of a workout, showing the next exercise's
 * title and animated GIF, then opens MainActivity4. A CountDownTimer refreshes a seconds label and
 * a rotated progress bar every 100 ms and records the time left in timeRemaining. The pause, info,
 * share, close and back controls set isPaused, and the timer's next tick then cancels it; the
 * continue button builds a fresh timer from timeRemaining. The left and right buttons jump to
 * MainActivity3 or MainActivity4 and set isCanceled so a pending finish does nothing. The "pito"
 * and "voz" preferences switch the whistle and spoken cues, and a bottom ad banner follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Only spoken, when the left button leaves for MainActivity3; ejercicioName is the title shown
     * and the name spoken when moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; also the divisor base for the progress value.
     */
    private int duration;
    /**
     * Set by every control that halts the rest; the timers check it on each tick and in onFinish
     * instead of being cancelled directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a tick or finish still pending on the old timer neither
     * updates views nor launches another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts from this
     * value, and it stays 0 if no tick ran.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Halts the GIF and countdown before the info dialog opens; they resume only
                // through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno2 dialogInfoEntreno0 = new DialogInfoClases4Nivel2Entreno2(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be opened the exception is
            // swallowed and the screen works without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView)findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies are captured by the listener below, so the detail screen receives the
        // values as set at this point.
        final String titleName = ejercicioName;
        final String descName = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        LinearLayout infoEntrenamiento = (LinearLayout) findViewById(R.id.info);
        infoEntrenamiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                infoIntent.putExtra("titulo", titleName);
                infoIntent.putExtra("desc", descName);
                infoIntent.putExtra("gif", gifName);
                infoIntent.putExtra("video", videoName);
                startActivity(infoIntent);
            }
        });

        // These five indicator images are hidden on this screen.
        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, so the timer below runs 50,000 ms.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value drops from full toward
        // 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long time = (duration * 1000);

        // A tick every 100 ms keeps the label and bar current and bounds how long a pause takes to
        // stop the timer to about one tick.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works through the flags: the first tick after isPaused or isCanceled is
                // set cancels this timer, and timeRemaining keeps its last value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds: 49,950 ms shows "49".
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 50 the divisor is 500, so 50,000 ms gives 100 and 25,000 ms
                    // gives 50, a percentage of the full rest.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // A pause that lands after the last tick still blocks the move to the next
                // exercise.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }

                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike the left and right buttons, which finish only this activity, the natural
                // end clears the task's activities below it as well.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceId);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick: paused at 23,400 ms, the new timer runs
                // 23,400 ms and the bar continues from 46.
                long time = timeRemaining;

                // Stops the old timer so it can't still fire onFinish next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, started on the remaining
                // time.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String utteranceId = ejercicioName;
                            ttsManager.initQueue(utteranceId);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceId);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and its onFinish cannot also open
                // MainActivity4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = ejercicio0Name;
                    ttsManager.initQueue(utteranceId);
                }
                Intent myIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }
                Intent myIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, including on return from the
        // detail or share screens, though the countdown stays paused until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts the GIF whenever the activity is no longer visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Builds the banner request with a registered test device id, then loads it; the listener
        // callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate; the null check guards against a layout without it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so it can't tick or launch the next activity after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; creating an instance is all
     * the callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog cuadro = new Dialog(context);
            cuadro.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cuadro.setCancelable(true);
            cuadro.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cuadro.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) cuadro.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cuadro.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cuadro.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cuadro.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the rest as cancelled before finishing so the paused timer can never
                    // resume, then returns to the Clase4Nivel2Entreno2 screen.
                    isCanceled = true;
                    cuadro.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // button is tapped.
                    cuadro.dismiss();

                }
            });
            cuadro.show();
        }
    }
}
