/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and looping GIF, then
 * counts down a fixed number of seconds with a ticking label and a draining progress bar. When the
 * time runs out it whistles, speaks the next exercise and moves on to the following pause screen.
 * The countdown is driven by CountDownTimer callbacks that read the shared isPaused and isCanceled
 * flags, which the pause, info, share, close and navigation handlers set, while the continue
 * button builds a new timer from timeRemaining. Voice and whistle cues obey the "voz" and "pito"
 * preferences, both on by default, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Length of the exercise in seconds; it also scales the progress bar, since dividing
     * milliseconds by duration*10 gives a value from 0 to 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the countdown but still allows resuming; isCanceled marks that the screen is
     * being left, so neither the tick nor the finish callback acts any more.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * The timer currently running, kept so that continue can cancel it before starting another and
     * onDestroy can stop it.
     */
    private CountDownTimer countDownTimer;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise that follows, spoken when moving forward to Pause_11.
     */
    String ejercicioNext;

    //Device para AdView
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z36);
        ejercicioDesc = getResources().getString(R.string.Desc_z36);
        ejercicioGif= "z36.gif";
        ejercicioVideo = "eeswH9_hBGk";
        ejercicioNext = getResources().getString(R.string.z39);

        // Final copies so the info click listener can put them into the detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from the assets folder as raw bytes, which GifImageView decodes itself.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout rl_name = findViewById(R.id.info);
        rl_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing keeps the countdown from running while the detail screen is in front; it
                // resumes only through the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                MainActivity10.this.startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity10.this);
        // 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new  DialogInfoClasesM4NoEquip(MainActivity10.this);
            }
        });


        /** Bottom Banner Ad */
        mBottomBanner =  (AdView)findViewById(R.id.av_bottom_banner);
        MainActivity10.this.setUpBottomBanner();


        final ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the time saved at the last active tick, e.g. pausing at 23400 ms
                // restarts a 23400 ms timer rather than the full 40 s.
                long durationWithTimeRemaining = timeRemaining;
                // Cancelling the old timer first keeps two timers from updating the label and bar
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                CountDownTimer timer = new CountDownTimer(durationWithTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks arrive every 100 ms; once a flag is set the timer cancels itself
                        // on its next tick, leaving timeRemaining at its last active value.
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, e.g. 23400 ms displays 23 and
                            // the bar value is 23400 / 400 = 58.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Ignores a finish that arrives after the user paused or left, which would
                        // otherwise whistle and jump ahead.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer = timer;
                timer.start();
                countDownTimer = timer;

                if (sharedPref.getBoolean("voz", true)) {
                    String nameTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameTTS);
                }

            }
        });

        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nameTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nameTTS);
                }
                // Only the flag is set; the running timer notices it at its next tick and cancels
                // itself.
                isPaused = true;
            }
        });


                final ImageView left = findViewById(R.id.left);
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set before leaving so the timer's callbacks cannot fire
                        // onCountdownFinish during the switch to the previous pause screen.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = getResources().getString(R.string.pausa);
                            String nameClase = ejercicioName;
                            // Speaks the pause phrase followed by the current exercise's name.
                            ttsManager.initQueue(name + nameClase);
                        }
                        Intent nextScreen = new Intent(MainActivity10.this, Pause_10.class);
                        MainActivity10.this.startActivity(nextScreen);
                        // Zero animations make the switch between exercise and pause screens
                        // instant.
                        MainActivity10.this.overridePendingTransition(0, 0);
                        // Finishing removes this screen from the back stack, so pressing back on
                        // the pause screen does not return here.
                        MainActivity10.this.finish();
                    }
                });

                final ImageView right = findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = getResources().getString(R.string.pausa);
                            String nameClase = ejercicioNext;
                            ttsManager.initQueue(name + nameClase);
                        }
                        Intent nextScreen = new Intent(MainActivity10.this, Pause_11.class);
                        MainActivity10.this.startActivity(nextScreen);
                        MainActivity10.this.overridePendingTransition(0, 0);
                        MainActivity10.this.finish();
                    }
                });

        /** Open dialog */
        final ImageView bc = findViewById(R.id.buttonClose);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once; the countdown is paused while it is
                // open.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /** Open Share */
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?" +"id=com.veldanex.workoutsuspension" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite end as its value falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts and before any click can arrive, so every handler
        // that speaks finds it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long durationMilliseconds = duration * 1000;
        CountDownTimer timer = new CountDownTimer(durationMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // At the start 40000 / 400 = 100; at half time 20000 / 400 = 50.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        };
        // Storing the timer in the field lets continue and onDestroy reach this first timer.
        countDownTimer = timer;
        timer.start();
        countDownTimer = timer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on each return to the foreground and stops in onStop, so it does
        // not run while the screen is hidden.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the close-routine dialog and pauses the
        // countdown.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows a dialog with no title and a transparent background. Closing or
         * continuing only dismisses it and leaves isPaused set, so the countdown stays halted
         * until the continue button is pressed. Exit sets isCanceled, opens Clase1ActivityMusculo1
         * and finishes this screen.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as canceled so a finish callback cannot open a pause screen
                    // after the user has left.
                    MainActivity10.this.isCanceled = true;
                    MainActivity10.this.startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Called only from an onFinish that passed the flag check. It resets the bar, plays the
     * whistle if "pito" is on, and speaks the pause phrase and next exercise if "voz" is on. It
     * then opens Pause_11 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String name = getResources().getString(R.string.pausa);
            String nameClase = ejercicioNext;
            ttsManager.initQueue(name + nameClase);
        }
        startActivity(new Intent(MainActivity10.this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Set up the Bottom Banner Ad
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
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

        // The banner's resume and pause follow the activity's own, guarded against a missing view.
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
        // Cancelling stops pending ticks from updating the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
