/*
 * Runs a 45-second countdown screen that shows one exercise's title and GIF and opens
 * MainActivity10 when the time runs out. Every listener shares two flags: the timer checks
 * isPaused and isCanceled on each tick and cancels itself if either is set, with timeRemaining
 * keeping the last active value. The continue button builds a fresh timer from timeRemaining,
 * while back, next and the close dialog's exit set isCanceled so that onFinish no longer
 * navigates. Voice prompts and the whistle are gated by the "voz" and "pito" preferences, both of
 * which default to on, and a banner ad and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    /**
     * Spoken when the back arrow returns to MainActivity9; filled from R.string.z01 in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name of the GIF, which is also sent to DetailActivityClases as the "gif" extra.
     */
    String ejercicioGif;
    /**
     * Forwarded unchanged to DetailActivityClases as the "video" extra; nothing in this activity
     * reads it otherwise.
     */
    String ejercicioVideo;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // The CountdownView
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Holds the countdown length in seconds, but the timer callbacks read the local copies
     * declared in onCreate and in the continue listener, not this field.
     */
    private int duration;
    private SharedPreferences sharedPref;

    // TTS object
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown. The next onTick sees it and cancels the
     * timer, and onFinish does nothing while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so any pending tick cancels the timer and onFinish does
     * not open MainActivity10 on top of the navigation already done.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; it is the only link between a paused timer and
     * the one the continue button creates.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // Do not allow this activity to operate in landscape mode
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //GIF
                gifImageView.stopAnimation();
                //TIMERS
                isPaused = true;
                // The info dialog is built and shown by its constructor; the countdown stays
                // paused after the dialog closes until continue is tapped.
                new DialogInfoClases5Nivel1Entreno6(Pause_10.this);}
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException here leaves the GIF view empty, but the countdown and the controls are
        // still set up below.
        try{
            InputStream imageStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){

        }
        ImageView ejercicio10 = (ImageView) findViewById(R.id.ejer10);
        ejercicio10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the ejer10 icon's shape and replaces its colours with colorRojo.
        ejercicio10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clasenImage = (ImageView) findViewById(R.id.image);
        clasenImage.setImageResource(R.drawable.clases_05);
        // Local copies are captured by the click listener below, which can read only effectively
        // final locals.
        String titulof = ejercicioName;
        String descf = ejercicioDesc;
        String giff = ejercicioGif;
        String videof = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is flagged as paused before the detail screen opens, so on return
                // the timer is stopped until continue is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulof);
                intent.putExtra("desc",descf);
                intent.putExtra("gif",giff);
                intent.putExtra("video",videof);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView taptext = (TextView) findViewById(R.id.textPausa);
        taptext.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, parsed below; 45 becomes 45000 ms.
        String countStr = "45";

        // Parse number
        int time = Integer.parseInt(countStr);

        // Set duration
        duration = time;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so the shrinking progress drains from the
        // opposite end to its default fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts or any listener exists, so every later initQueue
        // call finds it ready.
        ttsManager.init(this);

        // This local shadows the field and is the value the anonymous timer captures; both equal
        // time.
        int duration = time;
        // 45 * 1000 = 45000 ms, computed as an int and then widened to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // 0.1sec
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                // Pause controls never stop the timer themselves; the first tick after a flag is
                // set cancels it, leaving timeRemaining at the last active value.
                if (!isPaused && !isCanceled) {
                    // Shown seconds are truncated, e.g. l = 44950 displays 44.
                    textView.setText(String.valueOf((l / 1000)));
                     // l / (duration * 10) maps the time left onto a 0 to 100 scale: with duration
                     // 45, l = 45000 gives 100 and l = 22500 gives 50.
                     int seconds = (int) (l / (duration * 10));
                     progressBar.setProgress(seconds);
                     timeRemaining = l;
                } else {cancel();
                    }
            }

                @Override
                public void onFinish() {
                // If the end arrives while paused or canceled, nothing happens; a later continue
                // starts a new timer from timeRemaining.
                if (isPaused || isCanceled) return;
                //Sound
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());}
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                //TIMER
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so MainActivity10 opens without this workout's earlier screens behind it.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here keeps the countdown from running out behind the close dialog.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;}
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //GIF
                gifImageView.stopAnimation();
                //TIMERS
                isPaused = true;

                // The countdown is paused first, so it does not run out while the share chooser is
                // open.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer beside the
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, so a timer resumed after the close dialog can still
                // reach onFinish.
                isCanceled = false;

                int duration = time;
                // Resumes from the last recorded value: a timer paused at l = 30100 restarts with
                // 30100 ms and shows 30.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // 0.1sec
                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not yet reached a tick that cancels it.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((l / 1000)));
                            // Uses the same 0 to 100 scale as the first timer, because this local
                            // duration also equals time.
                            int seconds = (int) (l / (duration * 10));
                            progressBar.setProgress(seconds);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //VOZ
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        //TIMER
                        progressBar.setProgress(0);

                        // Ends the same way as the first timer: MainActivity10 opens and
                        // finishAffinity closes the stack behind it.
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //GIF
                gifImageView.stopAnimation();
                //TIMERS
                isPaused = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Only sets the flag; the timer is actually cancelled on its next tick.
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before leaving, so the timer that is still running cancels
                // itself and cannot open MainActivity10 after MainActivity9 has started.
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                // Back uses finish(), not finishAffinity, so the activities below this one stay in
                // the stack.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonNext= (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                // Skips the rest of the countdown and opens the same MainActivity10 that the timer
                // would.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //INTERSTICIAL ADD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        boolean loaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad each time one is closed, so a later exit from the close dialog
                // has one ready to show.
                requestNewInterstitial();
            }
        });
        // The first request is made after the listener is attached, so closing that first ad also
        // triggers a reload.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown is not resumed
        // here and still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the close dialog instead of leaving the
        // activity.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(String.valueOf(DEVICE_ID))
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(String.valueOf(DEVICE_ID))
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
    public void onResume(){
        // Banner pause and resume follow the activity's own onPause and onResume, guarded against
        // a missing banner view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here keeps a running timer from reaching onFinish after the activity has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Declared as an inner class so its listeners can call the activity's finishAffinity and
     * startActivity and use mInterstitialAd and isCanceled directly; as with the info dialog,
     * constructing it shows it.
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Exit runs in this order: the dialog closes, this activity's stack is
                    // finished, Clase5Nivel1Entreno6 is started, the interstitial is shown, and
                    // isCanceled is set so any leftover tick cancels the timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's own
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
