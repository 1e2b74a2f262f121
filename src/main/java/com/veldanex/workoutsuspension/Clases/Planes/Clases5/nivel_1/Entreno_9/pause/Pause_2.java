/*
 * Runs a 55-second countdown shown before the next exercise, with the upcoming exercise's title,
 * looping GIF, a banner ad, timer text and a progress bar. Two flags, isPaused and isCanceled, are
 * shared by every button handler and by the timer callbacks: handlers set them, and each tick or
 * finish checks them to stop drawing or advancing. Pausing keeps the last drawn tick in
 * timeRemaining, and the continue button replaces the timer with a new one started from that
 * value. When the countdown ends uninterrupted, it optionally whistles, queues the exercise name
 * on ttsManager, then opens MainActivity2. The left and right buttons jump to MainActivity1 or
 * MainActivity2 directly, and back or close opens an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so a full run maps
     * onto 0..100.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause, back, left and right actions; while true the
     * next tick cancels the timer and onFinish does nothing. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer still ticking afterwards
     * stops instead of opening MainActivity2; continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is updated only by ticks that run while neither flag is set; the resumed
     * timer starts from this value.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is announced when going back with the left button; the other four describe
     * the upcoming exercise and feed the title, the GIF and the detail screen.
     */
    private String ejercicioGif, ejercicioVideo, ejercicio0Name, ejercicioName, ejercicioDesc;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView mButtonInfo = findViewById(R.id.buttonInfoClases);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the screen paused before opening the info dialog, so the
                // countdown's next tick cancels it; resuming needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno9(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";

        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";

        // Hides the five ejer11 to ejer15 images of the layout on this screen.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15= findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView mTitle = findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array because GifImageView takes raw bytes; an
        // IOException is swallowed, leaving the view without an animation while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it with the red color resource.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout mInfo = findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown the same way as the info button.
                Intent deailIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                deailIntent.putExtra("titulo", titu);
                deailIntent.putExtra("desc", des);
                deailIntent.putExtra("gif", gif);
                deailIntent.putExtra("video", videoId);
                startActivity(deailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, giving 55 seconds.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so as progress falls from 100 to 0 the filled part shrinks from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts so the timer's callbacks can queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 = 55000 ms, computed in int and then widened; the timer ticks every 100 ms.
        long durationMilis=duration * 1000;
        countDownTimer = new CountDownTimer(durationMilis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks draw only while running; a paused or canceled tick cancels this timer
                // instead, and timeRemaining keeps the last drawn value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 54321 ms shows "54".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 55 the divisor is 550, so 55000 ms gives 100, 27500 gives 50,
                    // and 54321 truncates to 98.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Guards against a finish that arrives after pausing or navigating away.
                if (isPaused || isCanceled) return;
                // Whistle and voice default to on when the "pito" and "voz" preferences have never
                // been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicioName;
                    ttsManager.initQueue(i);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with those beneath it of the same
                // affinity in the task, whereas the left and right buttons finish only this one.
                finishAffinity();
            }
        }.start();


        ImageView mButtonClose = findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses; dismissing the dialog leaves the screen paused
                // until continue is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView mButtonShare = findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store page address through the system chooser; sharing also
                // pauses the countdown.
                String applicationUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, applicationUrl);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView mButtonContinuar = findViewById(R.id.continuar);
        mButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so repeated taps cannot start a second
                // timer alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String i = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(i);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is canceled before being replaced so only one timer drives the
                // text and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same duration base, so the bar continues where it stopped:
                            // resuming at 30000 ms shows 54.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same checks and navigation as the first timer's finish, so a resumed
                        // countdown ends identically.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String i = ejercicioName;
                            ttsManager.initQueue(i);
                        }
                        progressBar.setProgress(0);
                        Intent i1 = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView mButtonPausa = findViewById(R.id.pausa);
        mButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets the flag; the timer itself is canceled by its
                // next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        ImageView mButtonLeft = findViewById(R.id.left);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and never
                // reaches onFinish's navigation; the previous exercise's name is announced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicio0Name;
                    ttsManager.initQueue(i);
                }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView mButtonRight = findViewById(R.id.right);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown by going straight to MainActivity2, the same
                // target the finished countdown opens, announcing the upcoming exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String i = ejercicioName;
                    ttsManager.initQueue(i);
                }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Loaded up front so the exit dialog's leave button has an ad to show; each close requests
        // another one.
        mInterstitialAd=new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible; isPaused is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly: like the close button, it opens the exit dialog and
        // pauses.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void requestNewInterstitial(){
        // Every load builds a fresh request carrying the test-device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Constructing it builds and shows the dialog at once; the instance itself is not kept. Only
     * the leave button does more than dismiss, and neither dismissing button clears isPaused.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context c){
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCloseDialog = dialog.findViewById(R.id.buttonCerrar);

            Button mButtonSalir = dialog.findViewById(R.id.buttonSalir);

            Button mButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this activity and those beneath it of the same affinity, starts
                    // Clase5Nivel1Entreno9, shows the interstitial, and sets isCanceled so any
                    // later tick stops the timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * The banner uses a request with the test-device id; both listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The banner is paused and resumed along with the activity, with null checks guarding each
        // call.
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
        // The timer is canceled here so it does not keep running past the activity's lifetime, and
        // the banner is destroyed with the activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
