/*
 * Shows the rest screen that counts down before an exercise. It loads the exercise title and its
 * animated GIF, then runs a 40-second countdown that updates a number and a progress bar. When the
 * countdown ends, it plays a whistle and speaks the exercise name, each only if its saved
 * preference allows, and then opens MainActivity15. Every button handler and both timer instances
 * share the flags isPaused and isCanceled: handlers set them, and the timer callbacks read them to
 * stop themselves, while timeRemaining carries the last ticked value so Continue can restart from
 * it. Arrow buttons jump to MainActivity14 or MainActivity15, a close dialog can leave to
 * Clase11Activity, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.pause;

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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Spoken when the left arrow goes back to MainActivity14.
     */
    String ejercicio0Name;

    /**
     * Shown as the title, passed to the detail screen, and spoken when the countdown ends or the
     * right arrow is used.
     */
    String ejercicioName;

    String ejercicioDesc;

    /**
     * Asset file name; the same name is read here for the GIF view and passed to the detail
     * screen.
     */
    String ejercicioGif;

    String ejercicioVideo;


    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; the timer works in milliseconds (duration * 1000), and the
     * divisor duration * 10 turns remaining milliseconds into a 0 to 100 value.
     */
    private int duration;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Set by every handler that covers the screen or halts the countdown; only the Continue button
     * clears it. While true, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the screen is being left for good, by the arrows or the dialog's exit button;
     * Continue resets it to false.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; Continue builds a fresh timer from
     * this value.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;

    /**
     * Passed as the test device to every AdRequest built in this activity.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z32);

        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        // The video id is only forwarded to DetailActivityClases.
        ejercicioVideo = "3HQdnyGzHEU";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array before the view gets it; if opening
        // or reading fails, the catch does nothing and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer14 = findViewById(R.id.ejer15);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_11);

        // Final copies so the anonymous click listener below can capture these values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutDescription = findViewById(R.id.info);
        layoutDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; after returning, the user must
                // press Continue to resume it.
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds, so the timer below starts at 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar draw from the opposite end as the remaining time
        // shrinks.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // This single TTSManager instance speaks every cue on this screen.
        ttsManager.init(this);

        long timer = duration * 1000;

        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog also pauses the countdown; only the Continue button clears
                // isPaused afterwards.
                new DialogInfoClases11NoEquip(Pause_15.this);

            }
        });

        // The first countdown starts at 40000 ms. The value l in onTick is the remaining
        // milliseconds, so l / 1000 gives whole seconds, e.g. 12900 shows 12.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long l) {
                // Handlers only set flags, so this per-tick check is how pausing or leaving stops
                // the timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so it holds the value Continue will resume
                    // from.
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // This guard keeps a timer that ends after a pause or exit from playing sounds or
                // opening the next screen.
                if (isPaused || isCanceled) return;
                // Both the whistle and voice preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with the activities beneath it in the
                // task that share its affinity, so going back from MainActivity15 does not return
                // here.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog leaves the countdown paused; its continue button only dismisses
                // it.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays; Continue is needed
                // afterwards.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only while paused, so a tap during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume point: if the last tick saw 23400 ms, a 23400 ms timer starts, showing 23
                // and progress 58 (23400 / 400). If no tick was recorded before pausing, this is
                // still 0.
                long timer = timeRemaining;

                // The old timer is canceled here because both flags are false again, so its own
                // per-tick check would no longer stop it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same callbacks as the first timer; storing it in countDownTimer lets
                // the next Continue and onDestroy cancel the current instance.
                countDownTimer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself and onFinish cannot also
                // open MainActivity15 after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural end of the countdown, only this activity is finished here.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Speaks the upcoming exercise name as the natural end does, but without the
                // whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is shown from the exit button in DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a fresh ad request pending for the next exit.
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
        // The GIF animates while the activity is visible and stops in onStop.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the exit dialog and pauses the countdown, the same as
     * the close button.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation in its constructor; instances are created only for
     * that side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase11Activity, shows the interstitial, and sets isCanceled before
                    // finishing so the paused timer stays inert.
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Starts loading an interstitial; called once at creation and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once from onCreate; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create the bottom ad.
        AdRequest adBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes and pauses with it and is
        // destroyed in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Canceling here keeps the timer from firing callbacks that touch views or start
        // MainActivity15 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();

    }
}
