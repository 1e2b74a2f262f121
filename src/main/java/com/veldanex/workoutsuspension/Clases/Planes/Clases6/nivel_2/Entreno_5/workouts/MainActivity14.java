/*
 * Runs one timed exercise step. It shows the exercise title and an asset GIF, counts 40 seconds
 * down as seconds text and a progress bar, then moves on to Pause_15. Every handler shares the
 * isPaused and isCanceled flags, and each tick checks them. A set flag makes the timer cancel
 * itself, while timeRemaining keeps the last ticked time so Continue can start a replacement timer
 * from there. The left and right arrows stop the countdown before going to Pause_14 or Pause_15.
 * Besides the bottom banner, an interstitial ad is loaded in onCreate, reloaded each time one is
 * closed, and shown when the user exits the routine from the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Interstitial shown when the routine is exited through the close dialog; loaded from onCreate
     * and reloaded after each close.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the progress scale, where one progress point
     * equals duration * 10 ms.
     */
    private int duration;


    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, detail, share, close and back; every tick reads it to stop the timer,
     * and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so a running timer neither updates views nor calls
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the starting point for the timer Continue
     * creates.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens; only the Continue image resumes the
                // countdown afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno5 dialogInfoClases = new DialogInfoClases6Nivel2Entreno5(MainActivity14.this);
            }
        });

        this.ejercicioName = this.getResources().getString(R.string.z43);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_z43);
        this.ejercicioGif = "z43.gif";
        this.ejercicioVideo = "4h8Kr1iYGqs";
        this.ejercicioNext = this.getResources().getString(R.string.z75);

        ImageView imageClase = (ImageView) findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_06);

        TextView ClaseName = (TextView) findViewById(R.id.titulo);
        ClaseName.setText(this.ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = new byte[0];
        // If the asset cannot be opened, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener can capture them.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String g = this.ejercicioGif;
        final String v = this.ejercicioVideo;

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //open selected activity
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //shared data
        String dur = "40";
        // Fixed at 40 seconds, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(dur);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //get datas continuar
        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before cancelling the old timer; e.g. a pause at 12700 ms resumes showing
                // '12' with progress 31.
                long timeRemainingtemp = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Every resume creates a new timer; an earlier timer still running is cancelled
                // first.
                countDownTimer = new CountDownTimer(timeRemainingtemp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Checked first so a paused or left timer stops without touching the
                        // views.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 = 400, so 40000 ms maps to 100 and 10000 ms to 25;
                            // integer division rounds down.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or left timer must not open the next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // Spoken only when the 'voz' preference is on, which is the default.
                    ttsManager.initQueue(weiter);
                }


            }
        });

        //get datas pausar
        ImageView imagePausar = (ImageView) findViewById(R.id.pausa);
        imagePausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The running timer sees this flag on its next tick and cancels itself, leaving
                // timeRemaining at its last value.
                isPaused = true;

            }
        });

        ImageView imageleft = (ImageView) findViewById(R.id.left);
        imageleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and its onFinish cannot also open
                // Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise screen, so it is not left behind the pause
                // screen.
                finish();
            }
        });

        ImageView imageright = (ImageView) findViewById(R.id.right);
        imageright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //get datas close routine
        ImageView imageclose = (ImageView) findViewById(R.id.buttonClose);
        imageclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; dismissing the dialog does not
                // resume it.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //get datas share app
        ImageView imageshare = (ImageView) findViewById(R.id.buttonShare);
        imageshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown and GIF before the system share chooser opens.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar's fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Set before onCreate returns, so the click listeners above find it ready when they speak.
        ttsManager.init(this);

        // 40 s * 1000 = 40000 ms. Ticks come every 100 ms.
        final long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down: 39999 ms shows '39'.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // Skips the transition if the timer was paused or the screen already left.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //intersticial gratis


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Each closed interstitial starts loading a fresh one into the same object for the next
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });

        // Begin loading your interstitial.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, while the countdown stays
        // paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, the same as the close
        // button.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached only from the onFinish of an unpaused, uncancelled timer: clears the bar, plays
        // the whistle if 'pito' is on, speaks the next exercise, then opens Pause_15.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        // Pause_15 follows this exercise. The left arrow leads to Pause_14 instead.
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device; both listener
     * callbacks are empty.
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
        // The banner follows the activity: it is resumed here, paused in onPause and destroyed in
        // onDestroy.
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
        // Stops the timer so no tick touches views or starts an activity after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //intersticial gratis
    private void requestNewInterstitial() {

        // Builds a request with DEVICE_ID as a test device and starts loading into
        // mInterstitialAd; it runs once from onCreate and again after each closed ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed; callers keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    dialog.dismiss();
                    // Closes this activity and those below it with the same affinity, then starts
                    // Clase6Nivel2Entreno5 and shows the interstitial.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class);

                    startActivity(intent);

                    mInterstitialAd.show();
                    // Set after the ad call; opening the dialog already paused the countdown, so
                    // the timer is stopped either way.
                    isCanceled = true;

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the Continue image is
                    // tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
