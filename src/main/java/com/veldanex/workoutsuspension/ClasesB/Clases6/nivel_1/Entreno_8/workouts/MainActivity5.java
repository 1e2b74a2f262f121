/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF loaded from assets
 * and a 25-second countdown with a progress bar, and can announce changes by voice and whistle.
 * Every control that interrupts the exercise sets the shared isPaused flag. The running
 * CountDownTimer checks that flag on its next tick and cancels itself, keeping the last remaining
 * time in timeRemaining. The continue button builds a fresh timer from that value. Reaching zero,
 * or pressing left or right, sets the cancel flags as needed, starts a pause activity and finishes
 * this one.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Exercise strings are filled once in onCreate and then read by the click listeners and by
     * onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the first timer's length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Assigned near the end of onCreate. The listeners that call initQueue can only run after
     * onCreate returns, so by then it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. Timer callbacks read it to stop ticking
     * and to skip navigation in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, through left, right or the exit dialog. Only the continue
     * button clears it, so a leftover timer can never reach onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a live tick. It is the starting length for the timer the
     * continue button creates.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses by flag only. The running timer stops on its next tick.
        final ImageView dialogInfo = findViewById(R.id.buttonInfoClases);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(MainActivity5.this);
            }
        });

        // ejercicioNext is what gets spoken when the screen moves on, through the right button or
        // the countdown finishing.
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc =  getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory first. On
        // IOException the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Snapshots of the fields, captured by the info listener below and sent as extras to
        // DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //SET ICONS
        final ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        // The shared layout has more exercise icon slots than this screen uses, so slots 9 to 15
        // are hidden.
        final ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        final ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        final ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        final ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        final ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        final ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        final ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Reads the "voz" (voice) and "pito" (whistle) switches. Both default to true when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds, so the first timer runs 25000 ms and the progress divisor is 250.
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        MainActivity5.this.setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer is running, so repeated taps cannot start a second
                // countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer object before replacing it, so only one timer keeps
                // sending ticks.
                if (timer != null) {
                    timer.cancel();
                }
                // Resumes from the saved remaining time with 100 ms ticks. The tick and finish
                // logic mirror the first timer, so the same flags stop it.
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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

                timer.start();

                // Speaks the resume phrase only when voice is enabled.
                boolean sound = sharedPref.getBoolean("voz", true);

                if (sound) {
                    String tts_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts_weiter);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here. The timer cancels itself within about
                // 100 ms on its next tick, leaving timeRemaining at the last ticked value for the
                // continue button.
                gifImageView.stopAnimation();
                boolean sound = sharedPref.getBoolean("voz", true);

                if (sound) {
                    String tts_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts_pause);
                }
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so a live timer cancels on its next tick and its onFinish
                // returns without starting Pause_6 a second time.
                isPaused = true;
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);

                if (sound) {
                    String tts_pausa = getResources().getString(R.string.pausa);
                    String tts_ejercicio = ejercicioName;

                    // The two strings are joined with no separator in between.
                    ttsManager.initQueue(tts_pausa + tts_ejercicio);
                }

                // Left goes to Pause_5 with the current exercise name spoken. Right and the
                // countdown end go to Pause_6 with the next name.
                Intent intentDos = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intentDos);
                // Turns off the transition animation. finish() removes this screen so Back does
                // not return to a stopped countdown.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);

                if (sound) {
                    String tts_pausa = getResources().getString(R.string.pausa);
                    String tts_ejercicio = ejercicioNext;

                    ttsManager.initQueue(tts_pausa + tts_ejercicio);
                }

                Intent intentDos = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intentDos);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses while the exit dialog is open. Dismissing the dialog leaves isPaused
                // true, so the user must tap continue to resume.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing off to the system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored. The progress value falls as time runs out.
        progressBar .setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are attached but before the first timer starts, so
        // onCountdownFinish always has it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Run the CountdownTimer first time
        timer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 24999 ms shows as 24.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage of the full length. With duration 25, 25000 / 250 =
                    // 100 and 12500 / 250 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or cancel is dropped, so the screen only
                // advances on an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();

        //INTERSTICIAL INICIO
        //init
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //set UnitId
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // AdListener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close, so another one is ready the next time.
                requestNewInterstitial();
            }
        });
        // request AdRequest
        requestNewInterstitial();
        //INTERSTICIAL FIN
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GIF animation follows visibility. It starts on onStart and stops on onStop, independent
        // of the timer.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an uninterrupted timer's onFinish. It zeroes the bar, plays the optional
     * whistle and voice cue, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle ("pito") and the voice ("voz") are checked separately, so either can play
        // without the other.
        boolean playSound = sharedPref.getBoolean("pito", true);

        if (playSound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean sound = sharedPref.getBoolean("voz", true);

        if (sound) {
            String tts_pausa = getResources().getString(R.string.pausa);
            String tts_ejercicio = ejercicioNext;

            ttsManager.initQueue(tts_pausa + tts_ejercicio);
        }

        //DIRECT TO PAUSE NEXT ACTIVITY
        Intent intentDos = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intentDos);
        // No animation and finish(), matching the left and right buttons.
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner ad loads once during onCreate. Its listener callbacks take no action.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    public void onResume() {
        // Banner pause and resume follow the activity's own onPause and onResume.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops any further ticks from touching the views or starting another
        // activity after destruction.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTICIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Exit confirmation dialog. Building an instance shows it immediately, and it works on the
     * outer activity's flags and ads.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the close icon
            // does. isPaused stays true in every case.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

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
                    // finishAffinity closes every activity in this task before the workout's start
                    // screen is launched fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class);
                    startActivity(intent);
                    // Shows the interstitial loaded in onCreate or reloaded in onAdClosed.
                    mInterstitialAd.show();
                    // Marks the countdown as canceled so the still-paused timer cannot later
                    // advance to Pause_6.
                    isCanceled = true;
                }
            });

            // Continuing only closes the dialog. The countdown stays paused until the on-screen
            // continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
