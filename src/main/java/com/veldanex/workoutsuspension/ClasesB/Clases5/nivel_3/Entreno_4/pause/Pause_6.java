/*
 * Runs a 10-second countdown screen before the next exercise. It shows that exercise's animated
 * GIF and title, then opens MainActivity6. A CountDownTimer ticking every 100 ms updates the
 * seconds label and progress bar and saves the time left in timeRemaining. Every tick and onFinish
 * read the shared flags isPaused and isCanceled, and each pause, info, share, close or arrow
 * action sets them, so the running timer cancels itself on its next tick. The continue button
 * builds a fresh timer from timeRemaining. A bottom banner and an interstitial ad are loaded
 * alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen shown between the exercise of MainActivity5 and that of MainActivity6; the left and right
 * arrows step directly to those two screens.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Shown only from the exit button of the close-routine dialog, and reloaded after each close
     * so a loaded ad can be ready for the next exit.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built in this class as the test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Read for the "pito" (whistle) and "voz" (spoken text) switches, both of which default to
     * true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Spoken when the left arrow returns to MainActivity5.
     */
    String ejercicio0Name;
    /**
     * Used as the title, sent to the detail screen, and spoken when moving on to MainActivity6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It sets the timer's start value and also scales the progress
     * bar on every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Every tick and onFinish check this flag, so setting it stops the countdown without touching
     * the timer object.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Also set when the screen is left for good, so a timer that is still running cannot fire
     * onFinish and navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Updated by each tick and read by the continue button to rebuild the timer from the point
     * where it stopped.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and starts a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The animation and countdown stop before the info dialog opens; only the
                        // continue button restarts them.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases5Nivel3Entreno4(Pause_6.this);
                    }
                }
        );

        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        TextView activityTitle = (TextView) findViewById(R.id.titulo);
        activityTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the screen runs without
            // an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer6);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies are needed because the anonymous click listener below captures these
        // values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                        i.putExtra("titulo",titulo);
                        i.putExtra("desc",desc);
                        i.putExtra("gif",gif);
                        i.putExtra("video",video);
                        startActivity(i);
                    }
                }
        );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // This local variable shadows the textView field; the field itself is assigned to the
        // timer label further down, through this.
        TextView textView = (TextView) findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is 10, so the countdown lasts 10 seconds.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink toward the opposite end as progress falls.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For a duration of 10, this gives 10 * 1000 = 10000 ms.
        long milliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(milliseconds, 100) {

            public void onTick(long millisUntilFinished) {

                // The flags are checked here and at the start of onFinish, so after pausing or
                // cancelling, the timer can still run up to one more 100 ms interval before it
                // stops.
                if (isPaused || isCanceled){
                    this.cancel();
                } else {
                    // Integer division truncates the value, so 9950 ms left is shown as "9" and
                    // the last second is shown as "0".
                    Pause_6.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, which maps the 10 s run onto 0–100. For
                    // example, 10000 ms gives 100 and 4300 ms gives 43.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled countdown ends silently, and navigation is left to
                // whichever action set the flag.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Finishing the whole affinity closes this screen and the activities below it in
                // the task, so going back cannot return to the workout already passed.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog only asks the user; the countdown is stopped by the isPaused
                        // flag on its next tick.
                        new DialogCerrarRutina(Pause_6.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Opens a system chooser for plain-text sharing of the app's store
                        // listing; the screen stays paused afterwards.
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(intent, "Share with"));
                    }
                }
        );

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing unless the screen is paused, so repeated taps cannot start
                        // a second timer next to the running one.
                        if (!isPaused) return;
                        if (sharedPref.getBoolean("voz", true)) {
                            String word = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(word);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        // Clearing isCanceled as well matters because the exit button of the close
                        // dialog may have set it.
                        isCanceled = false;

                        // Resume the countdown from where it was paused
                        long milliseconds = timeRemaining;
                        if (countDownTimer != null) {
                            // The old timer would stop itself on its next tick anyway; cancelling
                            // it here stops it at once.
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(milliseconds, 100) {

                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled){
                                    this.cancel();
                                } else {
                                    Pause_6.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Scaling still uses the full duration, so after a resume the
                                    // bar continues from where it stopped instead of refilling.
                                    // For example, 6300 ms gives 63.
                                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Same finish path as the first timer: the optional whistle, the
                                // spoken name, then MainActivity6 with the task cleared.
                                if (isPaused || isCanceled) return;
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String word = ejercicioName;
                                    ttsManager.initQueue(word);
                                }

                                progressBar.setProgress(0);
                                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                                startActivity(i);
                                overridePendingTransition(0,0);
                                finishAffinity();
                            }
                        }.start();
                    }
                }
        );

        // Pausing only sets the flag and stops the GIF; the running timer sees the flag and
        // cancels itself.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String word = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(word);
                        }
                    }
                }
        );

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set, so the running timer stops and its onFinish cannot
                        // also open MainActivity6.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String word = ejercicio0Name;
                            ttsManager.initQueue(word);
                        }

                        Intent i = new Intent(Pause_6.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        // Unlike the countdown's finish, only this activity is closed here, and
                        // the rest of the task is kept.
                        finish();
                    }
                }
        );

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        // Skips the rest of the countdown and opens the next exercise right away,
                        // with the same flag handling as the left arrow.
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String word = ejercicioName;
                            ttsManager.initQueue(word);
                        }

                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }
        );

        // Created with the application context and loaded at once, so it can be ready when the
        // exit dialog calls show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Requests a new ad after each close, because an interstitial is shown
                        // once per load.
                        requestNewInterstitial();
                    }
                }
        );
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again; the countdown flags are not
        // changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown is not cancelled here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of leaving, and pauses the countdown the same way
        // the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; callers keep no reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside only dismisses it; the countdown stays paused
            // until the on-screen continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Clears the task, opens the class overview, shows the interstitial, then sets
                    // isCanceled so a timer that is still active cannot navigate afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes solely through the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Both ad types build their requests the same way; this one feeds the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading or closing the banner triggers nothing.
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
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that, once the screen is destroyed, a pending onFinish cannot start
        // MainActivity6 or call finishAffinity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
