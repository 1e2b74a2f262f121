/*
 * Runs the ten-second get-ready pause before the next exercise of this workout, counting down on a
 * rotated progress bar while that exercise's GIF loops. A single CountDownTimer drives the screen.
 * Every control that interrupts it (info, detail, share, pause, close, Back and both arrows) only
 * sets isPaused or isCanceled, and the timer then cancels itself on its next tick. Continue builds
 * a new timer from timeRemaining, so it only works after something has paused the countdown. If
 * the countdown ends without interruption, it may whistle and speak the exercise name, depending
 * on the "pito" and "voz" preferences, then opens MainActivity2 and clears the task; the arrows
 * jump to MainActivity1 or MainActivity2 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It also scales the progress value, so it must be nonzero,
     * because both onTick methods divide by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Name of the exercise before this pause. Only the left arrow speaks it; the other four
     * strings describe the exercise that follows.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    private GifImageView gifImageView;

    /**
     * Set by every control that halts the countdown and cleared only by Continue. While it is
     * true, onTick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set by the arrows and by the exit button of the close dialog. It blocks onFinish just as
     * isPaused does, and Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue starts its new timer
     * with this value. It holds 0 until a tick records something.
     */
    private long timeRemaining = 0;


    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog halts the countdown. Closing the dialog does not resume
                // it; the user has to tap Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(Pause_2.this);
            }
        });


        // The title, GIF asset, detail screen and spoken cue all come from these strings. The
        // arrow and finish handlers read them later as fields.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before animating. If the asset cannot be
        // opened, the IOException is swallowed and the screen carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        // Tints the ejer2 icon red. Pause_3 tints ejer3 instead, so the tinted icon changes with
        // the pause being shown.
        ImageView imageView2 = findViewById(R.id.ejer2);
        imageView2.setImageResource(R.drawable.ic_ejercicios);
        imageView2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies that the anonymous click listener below can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The timer stays halted while the detail screen is open and after returning from
                // it, until Continue is tapped.
                Intent detailIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo",titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Multiplied by 1000 for the timer length and by 10 for the progress divisor below.
        duration = Integer.parseInt("10"); // 10 s

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar fills, so it empties toward
        // the other side as the value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts, because onFinish and every button queue their
        // spoken cues through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s becomes 10000 ms. The 1000L literal makes the product a long.
        long durationInMillis = duration * 1000L;

        // A tick every 100 ms keeps the bar smooth and limits how long a pause takes to stop the
        // timer.
        mCountDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing and cancelling only set flags, and the timer cancels itself on its next
                // tick, at most 100 ms later. While it runs, timeRemaining keeps the last value
                // shown so that Continue can start again from there.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows 9 and the last 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 4300 ms gives
                    // 43; the bar reads as a percentage of the full ten seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Handles a pause set after the final tick, when no tick is left to cancel the
                // timer before it finishes.
                if (isPaused || isCanceled) return;
                // Both the whistle and the voice default to on when the preference has never been
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears the rest of the workout stack, so MainActivity2 becomes
                // the only screen left and Back cannot return to this pause.
                finishAffinity();
            }
        };
        mCountDownTimer.start();

        // The close button only asks for confirmation through DialogCerrarRutina and halts the
        // countdown meanwhile; leaving happens in the dialog.
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing halts the countdown and sends the store link as plain text through the system
        // chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something has paused the countdown, so it can never
                // start a second timer over one that is still running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 4300 ms, the new timer runs 4300 ms. Progress still divides
                // by duration * 10, so the bar resumes at 43 rather than refilling.
                long remainingDurationInMillis = timeRemaining;
                // The old timer may still be alive if no tick has run since the pause. Cancelling
                // it stops two timers from racing to onFinish.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be made
                // in both.
                mCountDownTimer = new CountDownTimer(remainingDurationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                mCountDownTimer.start();
            }
        });

        // Pause only sets the flag. The countdown stops on its next tick and the voice announces
        // the pause.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled as well as isPaused makes the running timer cancel itself. Otherwise
                // its onFinish could still start MainActivity2 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Stepping back announces the previous exercise, loaded at start from
                    // R.string.z11, not the one shown on this screen.
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }
                // Uses finish rather than finishAffinity, so only this pause screen leaves the
                // stack on the way back to MainActivity1.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are set for the same reason as in the left button. Without them the
                // timer would open MainActivity2 a second time when it finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                // Skips the rest of the countdown and goes straight to MainActivity2.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created on the application context and loaded at the end of onCreate, so an ad can be
        // ready by the time the exit button in the dialog calls show.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        mInterstitialAd.isLoaded();
        // Every time an ad is closed, a fresh one is requested, so a later show has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    /**
     * The GIF restarts each time the screen becomes visible, and onStop halts it when the screen
     * is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly: it opens the same confirmation as the close button and halts the
     * countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Dialog that confirms leaving the workout. The X and Continue buttons only dismiss it, which
     * leaves the countdown halted until the screen's own Continue is tapped. Exit clears the task,
     * opens Clase6Nivel1Entreno3 and shows the interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing Back dismisses it the same way
            // as the X.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // finishAffinity runs before startActivity, so Clase6Nivel1Entreno3 starts as the only
            // screen of the workout left.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                    mInterstitialAd.show();
                    // Also marks the timer canceled, so that its onFinish cannot open
                    // MainActivity2 after the user has left.
                    isCanceled = true;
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
     * Registers DEVICE_ID as a test device on the banner request and loads it once; both listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);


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
     * The banner is resumed and paused together with the activity, and onDestroy destroys it.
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

    /**
     * Cancelling here stops the timer calling back into an activity that has been destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a fresh request with the same test device and loads it into the shared interstitial.
     * It runs once at the end of onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
