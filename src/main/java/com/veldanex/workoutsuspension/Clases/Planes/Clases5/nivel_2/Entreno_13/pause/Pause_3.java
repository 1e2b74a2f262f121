/*
 * Runs a 40-second countdown before one exercise of a fixed workout, showing the seconds left, a
 * progress bar and an animated GIF, then opens MainActivity3 when it reaches zero. onCreate wires
 * every control, and the timer, the pause, info, share and close actions all work through the
 * shared isPaused and isCanceled flags: each tick checks them to stop the timer, and onFinish
 * checks them before moving on. timeRemaining records the last tick so the continue button can
 * build a new timer that resumes from that point. The left and right buttons cancel the countdown
 * and jump straight to the neighbouring screens, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close buttons and by back. Every running timer reads it on
     * each tick and cancels itself, and onFinish returns early while it is true, so no navigation
     * happens during a pause.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through left, right or the exit button of the close dialog. Like
     * isPaused it stops ticks and blocks onFinish, and the continue button clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value.
     * It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Only the left button speaks this name, when it moves to MainActivity2; the other exercise
     * fields describe this screen's own exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown. Stopping the GIF and setting
                // isPaused makes the next tick cancel the timer, and only the continue button
                // resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno13(Pause_3.this);
            }
        });

        // The exercise data is fixed in code for this screen and is reused below for the title,
        // the GIF, the detail screen and the spoken announcements.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifInputStream;

        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened or read, the IOException is caught and the screen carries on without an
            // animation.
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Choice exercise

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but replaces its colours with the red tint.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Choice image

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        //Info exercise on click linearlaout

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the detail screen pauses the countdown the same way the pause button
                // does, and the countdown stays paused after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Ads

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a constant string, so every countdown on this screen lasts 40 seconds.
        // duration also sets the divisor in the progress formula of each tick.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in total, counted down in 100 ms ticks.
        int time = duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause takes effect on the next tick rather than at once: that tick sees the
                // flag and cancels this timer without updating the display.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 400 turns the remaining time into a percentage
                    // of the full countdown: 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every running tick so a later continue can resume from this point.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or exit would otherwise whistle, speak and
                // open the next screen, so it returns here.
                if (isPaused || isCanceled) return;

                // Both preferences default to true when unset, so the whistle and the voice stay
                // on unless they are turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicioName;
                    // Announces the exercise that the next screen starts.
                    ttsManager.initQueue(voiceText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and the ones below it in the task, so after
                // the rest ends only MainActivity3 remains.
                finishAffinity();
            }
        }.start();

        //Buttons

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button opens the exit dialog and pauses the countdown, which stays
                // paused if the dialog is dismissed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown, then offers a plain-text message through the
                // system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemaining = Pause_3.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer runs only for the saved remainder, but the progress formula
                // still divides by the full duration, so a resume at 25000 ms continues the bar
                // from 25000 / 400 = 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Qualified with Pause_3.this because a local variable named
                            // timeRemaining shadows the field inside this listener.
                            Pause_3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The same guard as the first timer: a pause or exit blocks the whistle,
                        // the voice and the navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceText = ejercicioName;
                            ttsManager.initQueue(voiceText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausaIcon = findViewById(R.id.pausa);
        pausaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the running timer cancels itself
                // at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);
                }
            }
        });

        //Left Exercise

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and makes any
                // pending onFinish return, so it cannot also open MainActivity3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicio0Name;
                    ttsManager.initQueue(voiceText);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes only this screen, unlike the end of the countdown, which clears
                // the task with finishAffinity.
                finish();
            }
        });

        //Right Exercise

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. It cancels the timer through the flags and goes
                // straight to MainActivity3, announcing the same exercise that the timer's end
                // would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //InterstitialAds

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // After each interstitial closes, a new one is requested, so another ad is loading for a
        // later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first interstitial load while the countdown runs, so an ad can be ready when
        // the exit button shows it.
        requestNewInterstitial();

    }

    /**
     * Builds and shows the exit-confirmation dialog as soon as it is constructed, and callers keep
     * no reference to it. It is an inner class so its buttons can reach finishAffinity,
     * startActivity, the interstitial and isCanceled of the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog; the caller has already set
            // isPaused, so the countdown stays stopped either way.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog or choosing continue only dismisses it; the timer resumes
                    // only through the screen's own continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this activity and those below it in the task, then opens
                    // Clase5Nivel2Entreno13 and shows the interstitial. isCanceled keeps any later
                    // timer callback from navigating.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase5Nivel2Entreno13.class));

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

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including after the detail screen or the
        // share chooser. The GIF restarts, but the countdown stays paused until continue is
        // pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible; onStart restarts it.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each interstitial request registers DEVICE_ID as a test device; it is called for the
        // first load and again after every close.
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInter);
    }

    private void setUpBottomBanner() {
        // Loads the bottom banner with the same test-device request; the listener callbacks are
        // empty.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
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
            // Forwards the activity lifecycle to the banner so it resumes along with the screen.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is paused.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the live timer, whichever one continue last created, and then releases the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
