/*
 * Runs one timed exercise step: it plays the exercise animation from an asset, counts down twenty
 * seconds on a label and a rotated progress bar, then whistles and speaks the next exercise before
 * switching to Pause_2 and finishing. The pause, continue, skip and close controls coordinate
 * through the isPaused, isCanceled and timeRemaining fields. A running timer never resumes by
 * itself. Pausing makes its next tick cancel it, and continuing starts a new timer from the last
 * recorded remaining time. Banner and interstitial ads are loaded alongside the workout.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, before any click can reach it. The listeners that speak
     * through it only run after onCreate returns, so it is already set by then.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * When true, the next tick of the current timer cancels it, and onFinish will not advance.
     * Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by skip, by the left close control and by leaving through the dialog. It stops the timer
     * the same way isPaused does, but continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue uses it to start
     * the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, fixed at 20 in onCreate. Both timers multiply it by 1000 for
     * their start time and by 10 as the progress divisor.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Per-exercise values read by the info screen, the title label and the speech that announces
     * the next exercise.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the exercise info dialog only pauses the workout; the timer picks up again
        // through the continue button.
        ImageView infoclase = findViewById(R.id.buttonInfoClases);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(MainActivity1.this);
            }
        });

        //unique atrebutes
        ejercicioName = getResources().getString(R.string.z63); //TITULO DEL EJERCICIO//
        ejercicioDesc = getResources().getString (R.string.Desc_z63); // DESC DEL EJERCICIO//
        ejercicioGif = "z63.gif"; // GIF
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString (R.string.z33);// NEXT EJERCICIO//
        ImageView image = findViewById(R.id.image); // PARA CAMBIAR EL VECTOR
        image.setImageResource(R.drawable.clases_04);
        TextView titulo = findViewById(R.id.titulo); // PARA CAMBIAR EL NOMBRE
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView); // PARA CAMBIAR EL GIF
        // If the asset cannot be read, the exception is swallowed and the screen continues without
        // an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them as extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer1);
        ejer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extra keys "titulo", "desc", "gif" and "video" are what DetailActivityClases
                // receives. The timer stays paused while that screen is open.
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        // The "voz" and "pito" flags read from these preferences default to true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused. Otherwise a second timer would start while the first is
                // still running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A local copy of the field, so the new timer's start time is fixed at the moment
                // of the click.
                long timeRemaining = MainActivity1.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the original's tick and finish logic. It measures
                // progress against the full duration, so the bar continues from where it stopped
                // rather than restarting at full.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining milliseconds to percent. With duration 20,
                            // 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);
                            MainActivity1.this.timeRemaining = millisUntilFinished;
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
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utterance);
                }
            }
        });

        // Pausing does not cancel the timer here. The timer's own next tick sees isPaused and
        // cancels itself, leaving timeRemaining at its last value.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utterance);
                }
                isPaused = true;
            }
        });

        // Unlike the other close button, this also sets isCanceled. Until continue is pressed,
        // both flags keep any leftover tick or finish from advancing.
        ImageView cerrar1 = findViewById(R.id.left);
        cerrar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView pasar1 = findViewById(R.id.right);
        pasar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the cancelled timer cannot also fire
                // onCountdownFinish and open Pause_2 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.pausa);
                    utterance += ejercicioNext;
                    ttsManager.initQueue(utterance);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                MainActivity1.this.startActivity(intent);
                // A zero-animation transition makes the switch to the pause screen look immediate.
                // finish removes this step from the back stack.
                MainActivity1.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Only pauses. If the dialog is dismissed with "continue", isPaused stays true, and the
        // countdown resumes only through the continue control.
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity1.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // FINDVIEWID
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so as the progress value drops the bar appears to drain from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Local copy used inside the anonymous timer below. The continue timer reads the field
        // instead; both hold 20.
        int duration = this.duration;
        // Ticks every 100 ms. The label shows whole seconds by integer division, so 19999 ms
        // displays 19.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);
                    MainActivity1.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or cancelled has already stopped itself in onTick. This
                // check also covers a finish that lands right after a pause.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Loads a fresh ad each time one is closed, so a later show from the close dialog has one
        // ready.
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
        // Resumes the animation when the activity becomes visible again. The countdown and
        // isPaused are left as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks for confirmation through the same
        // dialog as the close buttons.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish of a timer that was neither paused nor cancelled. It resets the
     * bar, plays the whistle and speech if their preferences are on, then replaces this screen
     * with Pause_2.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String utterance = getResources().getString(R.string.pausa);
            // The next exercise's name is appended directly to the spoken pause phrase.
            utterance += ejercicioNext;
            ttsManager.initQueue(utterance);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        MainActivity1.this.startActivity(intent);
        MainActivity1.this.overridePendingTransition(0, 0);
        MainActivity1.this.finish();

    }


    /**
     * Builds a request that includes the DEVICE_ID test device and loads the bottom banner. The
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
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
        // Cancelling here keeps a pending tick or finish from touching views or starting Pause_2
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation dialog built entirely in its constructor. Creating an instance shows it, and
     * the callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog. The workout stays
            // paused.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Leaving returns to the Clase4Nivel3Entreno4 screen, shows the interstitial, marks
            // the step cancelled so no timer callback advances, and finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity1.this.getApplicationContext(), Clase4Nivel3Entreno4.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    MainActivity1.this.finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared by onCreate and the close listener, so the interstitial is reloaded on the same terms
     * each time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
