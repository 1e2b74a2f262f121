/*
 * Runs one 40-second exercise in a workout sequence: it shows the exercise name and looping GIF,
 * counts down with a seconds label and a progress bar, and hands over to a pause screen. The left
 * button steps back to Pause_10, while the right button or a finished countdown steps forward to
 * Pause_11, and each of them finishes this screen. Pausing only sets isPaused, which the running
 * CountDownTimer checks on every 100 ms tick to stop itself, and timeRemaining holds the last
 * ticked value so that continue can build a new timer for the rest. Leaving goes through a
 * confirmation dialog that also shows an interstitial ad, loaded at startup and reloaded after
 * each close.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Length in whole seconds; progress values divide the remaining milliseconds by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Raised by every interrupting button; the timer reads it on each tick and cancels itself
     * rather than being cancelled here.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when this screen is left for good (left, right or exit); with isPaused it blocks
     * onFinish from a second navigation, and only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last ticked milliseconds, written only while counting; it sets the length of the timer
     * continue creates and stays 0 before the first tick.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the animation and pauses before the info dialog; the countdown resumes only
        // through continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        // Name spoken on the way forward; the way back speaks ejercicioName instead.
        ejercicioNext = getResources().getString(R.string.z33);
        ImageView foto = (ImageView) findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and given to the view as bytes; a failed read
            // leaves the view without animation while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous listener can capture them for the detail screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // This screen marks the ejer10 slot of the layout's exercise row.
        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, so continue is needed on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String secondsString = "40";
        // Fixed 40 s, which makes the progress divisor 40 * 10 = 400.
        duration = Integer.parseInt(secondsString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue during a running countdown never
                // adds a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisToCount = timeRemaining;

                // Needed when continue follows pause within one tick: the old timer has not yet
                // seen isPaused and, with the flags reset, would otherwise keep counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer on each resume, counting only what was left. The old one is cancelled
                // first.
                countDownTimer = new CountDownTimer(millisToCount, 100) {
                    @Override
                    public void onTick(long millis) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            // Resumed timers use the same scale; e.g. paused at 30 000 ms left,
                            // the bar resumes at 30000 / 400 = 75.
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // An interrupted timer reaching zero does nothing, so only an
                        // uninterrupted countdown navigates.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag stops the timer, on its next tick at most 100 ms later; the voice
                // prompt plays if "voz" is on or unset.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                // Raising both flags makes the timer still running cancel itself, so it cannot
                // also reach Pause_11 through onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Announces this exercise's own name, since Pause_10 is the pause before it.
                    text = text+ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent NewAct = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(NewAct);
                overridePendingTransition(0,0); //0 for no animation
                // Finishing removes this screen from the stack, so the pause screen replaces it.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                // Same flag handling as the left button, keeping onFinish from opening Pause_11 a
                // second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text+ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent NewAct = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(NewAct);
                overridePendingTransition(0,0); //0 for no animation
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // The dialog shows itself from its constructor; close and the back key behave the
                // same.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the exercise; the chooser lists apps that accept plain text.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // Found before the first timer starts, because its ticks write to this bar and the label
        // below.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, which works because no click can arrive before
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened: 40 * 1000 = 40 000 ms.
        long millisToCount = duration * 1000;

        countDownTimer = new CountDownTimer(millisToCount, 100) {
            @Override
            public void onTick(long millis) {
                // Stops at the first tick that sees a flag, leaving the label and timeRemaining at
                // their last running values.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millis / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Interstitial for the exit dialog; reloading in onAdClosed requests another one for a
        // later exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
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
    protected void onStart()
    {
        super.onStart();
        // Only the GIF restarts on return; the countdown stays stopped while isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops only the animation; the timer is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key pauses and asks for confirmation instead of leaving.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer counts all the way down. It takes the same route as the right button, to
     * Pause_11.
     */
    private void onCountdownFinish() {
        // Empties the bar at once, since the last tick can leave a small value.
        progressBar.setProgress(0);
        // Both the whistle and the voice prompt count as on when the preference is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text = text + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent NewAct = new Intent(this, Pause_11.class);
        startActivity(NewAct);
        overridePendingTransition(0,0); //0 for no animation
        finish();
    }

    /**
     * Exit confirmation built and shown in its constructor. The X, the continue button or a tap
     * outside only dismiss it, leaving the exercise paused until the main continue button is
     * pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Closes this screen and those below it in its task, starts the plan screen
                    // anew and shows the interstitial over it; isCanceled stops the timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Loads the bottom banner once from onCreate; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener( new AdListener() {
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling stops further ticks and onFinish after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Starts a fresh load on each call: once at startup and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
