/*
 * Runs one timed exercise step of a workout session. It shows the exercise's title and animated
 * GIF, and it counts down 35 seconds on a text view and a progress bar. When time runs out it
 * moves to the Pause_14 screen. Pause, continue, info, share and close controls share the
 * isPaused, isCanceled and timeRemaining fields with the running timer, which reads those flags on
 * every tick. Spoken prompts are controlled by the "voz" preference and the end whistle by the
 * "pito" preference. A bottom banner ad and an interstitial ad are loaded when the screen is
 * created.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Test-device id attached to every ad request, for both the bottom banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Title of the following exercise, spoken when the user skips forward or the countdown ends.
     */
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    /**
     * Exercise length in seconds; the timer length and the progress percentage are both derived
     * from it.
     */
    private int duration;

    /**
     * Set by every control that interrupts the exercise; a running timer cancels itself on its
     * next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the exercise, so that a timer still in flight neither updates the
     * views nor fires the finish handling.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Buttons
        ImageView BtnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        BtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and pauses the timer; only the
                // continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(MainActivity13.this);
            }
        });

        // Every field that describes the exercise is fixed here; the detail screen and the spoken
        // prompts read these values.
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        ejercicioNext = getResources().getString(R.string.z32);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the whole GIF asset into memory and starts playing it; if the asset cannot be
        // opened, the image stays empty and the rest of the screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies are kept so the anonymous click listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout BtnMoreInfo = (LinearLayout) findViewById(R.id.info);
        BtnMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens on top of this one, so the countdown is paused rather
                // than cancelled and can be resumed when the user returns.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // The default shared preferences hold the "voz" and "pito" switches; both default to true
        // when they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de los ejercicios
        duration = Integer.parseInt("35");

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before this call, because setUpBottomBanner loads an
        // ad into mBottomBanner.
        setUpBottomBanner();

        ImageView BtnContinuar = (ImageView) findViewById(R.id.continuar);
        BtnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless the exercise is paused, so a repeated tap never starts a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer before replacing it, so only one timer drives the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the remaining time with 100 ms ticks. For example, a pause at
                // 20400 ms resumes as a 20400 ms countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the remaining milliseconds onto 0–100. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);

                            // Recording the value here is what lets a later resume continue from
                            // the point where the pause happened.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees the pause or cancel flag stops this timer; its last
                            // recorded timeRemaining stays as the resume point.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // If the timer is paused or cancelled, its finish does not advance to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        MainActivity13.this.onCountdownFinish();
                    }

                }.start();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces that the exercise is continuing, but only when voice prompts are
                    // enabled.
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });

        //Pause Button
        ImageView BtnPause = (ImageView) findViewById(R.id.pausa);
        BtnPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer notices it on its next tick,
                // within about 100 ms, and cancels itself.
                gifImageView.stopAnimation();
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }

                isPaused = true;
            }
        });

        //Nav Botones
        ImageView BtnLeft = (ImageView) findViewById(R.id.left);
        BtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the current timer, so its onFinish cannot also launch a
                // screen after this one has finished.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String act = ejercicioName;
                    ttsManager.initQueue(tts + act);
                }


                // Goes back to the Pause_13 screen without a transition animation and ends this
                // activity, so back navigation does not return here.
                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(i);
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });
        ImageView BtnRight = (ImageView) findViewById(R.id.right);
        BtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward has the same effect as the countdown ending, except that no
                // whistle plays.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(tts + next);
                }


                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(i);
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });

        //Botón Salida
        ImageView BtnClose = (ImageView) findViewById(R.id.buttonClose);
        BtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit confirmation dialog shows itself from its constructor; the exercise
                // stays paused whatever the user picks.
                new MainActivity13.DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón Compartir
        ImageView BtnShare = (ImageView) findViewById(R.id.buttonShare);
        BtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise, and the continue button resumes it afterwards.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //***************************************************************************************************
        //progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the bar flips as the percentage falls from 100 toward
        // 0.
        progressBar.setRotation(180);

        // TextView
        textView = (TextView) findViewById(R.id.timer);

        // The text-to-speech manager is created after the button listeners are attached but before
        // any timer tick; the listeners use it only when they are clicked.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // Duración del ejercicio en milisegundos
        long remainingTime = duration * 1000;

        // The first countdown runs for duration × 1000 ms, 35000 ms here, and its ticks follow the
        // same rules as the resume timer.
        countDownTimer = new CountDownTimer(remainingTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // When the timer finishes without being paused or cancelled, the finish handling runs
            // once and the activity ends.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        //*******************************************************************************************
        //Werbung

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Requests a fresh interstitial each time one is closed, so the next exit can show an ad
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                MainActivity13.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts when the activity becomes visible and stops
        // when it is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses the exercise and asks for confirmation through the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        //Botón retroceso
        new MainActivity13.DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);//ProgressBar
        //sonido final
        if (sharedPref.getBoolean("pito", true)) {
            //Pito
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        if (sharedPref.getBoolean("voz", true)) {
            // The voice prompt is the pause text followed immediately by the next exercise's
            // title.
            String tts = this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(tts + next);
        }

        // Leads to the same Pause_14 screen as the right arrow and finishes this activity.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        MainActivity13.this.startActivity(intent);
        MainActivity13.this.overridePendingTransition(0, 0);
        MainActivity13.this.finish();
    }

    //*******************************************************************************************************************
    //Salida de la actividad Dialogdfenster

    private class DialogCerrarRutina {
        /**
         * Builds a borderless dialog with a transparent background. Tapping outside or pressing
         * back dismisses it, just as the close and continue buttons do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the workout's overview screen, shows the interstitial, and
                    // finishes this activity. isCanceled stops any timer still running.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class));

                    //Anuncio
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing the dialog leaves the exercise paused; the on-screen continue button is
            // still needed to restart the countdown.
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
     * Loads an ad into the bottom banner; both listener callbacks are left empty.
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
     * The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
     * destroyed in onDestroy.
     */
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
        // Cancels the timer so its callbacks do not touch the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //werbung

    private void requestNewInterstitial() {
        // Each call builds a new request with the test-device id and loads a new interstitial into
        // the same object.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
