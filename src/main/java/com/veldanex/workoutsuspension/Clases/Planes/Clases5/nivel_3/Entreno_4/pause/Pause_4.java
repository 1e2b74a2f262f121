/*
 * Runs a ten-second countdown on a screen that shows one exercise's name, animated GIF and a
 * progress bar, then opens MainActivity4 when the count reaches zero. Two shared flags steer the
 * timer. Each tick checks isPaused and isCanceled and cancels its own timer when either is set.
 * timeRemaining keeps the last running value, so the continue control can build a fresh timer from
 * it. Pause, info, detail, share, close and back all set isPaused, while the left and right
 * controls also set isCanceled and jump to MainActivity3 or MainActivity4. Whistle and speech cues
 * depend on the "pito" and "voz" preferences, and a bottom banner and an interstitial ad are
 * loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Sent as the test device id with every banner and interstitial request this screen builds.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView, textPausa;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Created and initialized in onCreate before the first timer starts, and then used for every
     * spoken cue.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, fixed at 10; both tick handlers also divide by duration * 10 to
     * turn remaining milliseconds into bar progress.
     */
    private int duration;
    /**
     * Cleared only by the continue control. While it is true, a tick cancels its own timer and
     * onFinish returns without leaving the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog; like isPaused it blocks ticks and
     * onFinish, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value. It
     * stays 0 if the screen is paused before any tick ran, so a resume then starts a zero-length
     * timer.
     */
    private long timeRemaining = 0;
    /**
     * Filled from resources in onCreate; ejercicio0Name is spoken only by the left control before
     * it opens MainActivity3.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing here makes the next tick cancel the countdown; nothing in this handler
                // resumes it, so the user resumes with continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno4(Pause_4.this);

            }
        });


        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // Asset file name read below; the same name is also passed to the detail screen as the
        // "gif" extra.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView txtView = findViewById(R.id.titulo);
        txtView.setText(ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; if the asset cannot be
        // opened, the exception is ignored and the view gets no bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        int nColorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        imageView.setColorFilter(nColorRojo, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Local copies, so the detail listener captures the values as they stand at this point in
        // onCreate.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses before opening the detail screen, so the countdown does not finish into
                // MainActivity4 while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }

        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read at each cue, not once: "pito" gates the whistle and "voz" gates speech, both
        // counting as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sec = "10";

        // Parses the fixed string "10" into 10 seconds.
        duration = Integer.parseInt(sec);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it counts down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 10 * 1000 = 10000 ms, computed in int and widened to long.
        long millisInFuture = duration * 1000;
        // The second argument is the 100 ms tick interval. The callbacks only read and write the
        // shared fields, so the continue handler can build an identical timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // Only a running, uncanceled countdown updates the screen; otherwise the timer
                // cancels itself, leaving timeRemaining at its last value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 9950 ms shows 9 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100, 5000 ms gives 50
                    // and 99 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that ends while paused or canceled must not play cues or advance to the
                // next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the exercise named on this screen, queued just as the next activity
                    // is started.
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);


                // Opens MainActivity4 with no transition, and finishAffinity closes this activity
                // together with those below it in the task, so back from MainActivity4 does not
                // return here.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is created before the pause is set, and dismissing it leaves the
                // countdown paused.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before handing a fixed text to the system chooser; coming back from
                // sharing does not resume the count.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isPaused) return;
                // The resume cue is spoken only when "voz" is on; the timer restarts either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, since its ticks check them;
                // clearing isCanceled also lets a screen that was left count down again.
                isPaused = false;
                isCanceled = false;

                // For example, pausing at 6400 ms resumes a 6400 ms countdown whose first tick
                // shows 6.
                long timerDuration = timeRemaining;


                // Cancels the old timer in case it has not yet reached a tick that would cancel it
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timerDuration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, so a resumed bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The same guard as the first timer, so pausing again after a resume also
                        // keeps this one from advancing.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);

                        // The same hand-off as the first timer's finish, including clearing the
                        // task with finishAffinity.
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer object is not touched here; its next tick sees isPaused and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }

            }

        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set before leaving, so this screen's timer cannot also finish
                // into MainActivity4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicio0Name;
                    ttsManager.initQueue(ej);
                }

                // finish() closes only this activity, unlike the timer's finishAffinity().
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Skips the rest of the countdown: it reaches the same destination as the timer's
                // end, but with no whistle and with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }


                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // interstitial shown when leaving the routine from the close dialog
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Reloads after every close so a later exit can show another ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load in onCreate, so an ad can be ready before the exit button is pressed.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; onStop stops it while the screen
        // is hidden.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Loads the banner with the test-device request; both listener callbacks are empty.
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
        if (mBottomBanner != null) {
            // Passes the activity's resume and pause on to the banner, guarded against a null
            // view.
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
        // Cancels the countdown so none of its callbacks start another screen after this one is
        // destroyed, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a new request on each call; it is called once in onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Building an instance shows the exit dialog; no reference is kept, and all state lives in the
     * outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context baseContext) {

            final Dialog dialog = new Dialog(baseContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch also dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Close and continue only dismiss the dialog; isPaused stays true, so the countdown
            // resumes only through the screen's continue control.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(Pause_4.this.getApplicationContext(), Clase5Nivel3Entreno4.class));
                    mInterstitialAd.show();
                    // Marks the countdown as abandoned on top of the pause that was set when the
                    // dialog opened.
                    isCanceled = true;
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Shown from the constructor, so creating the object is enough to display it.
            dialog.show();

        }
    }


}
