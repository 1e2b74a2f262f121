/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from the app's assets and a 35-second countdown with a seconds label and a progress bar. It can
 * speak cues through TTSManager and play a whistle, depending on the "voz" and "pito" preferences.
 * The isPaused and isCanceled flags control the timer: each action that interrupts or leaves the
 * screen sets them, the running timer cancels itself on its next tick, and timeRemaining keeps the
 * last ticked value so the continue button can start a new timer from there. The end of the
 * countdown and the right arrow lead to Pause_12, the left arrow leads to Pause_11, and confirming
 * exit leads to Clase5Nivel1Entreno6 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Countdown length in seconds, and also the base for the progress value, where duration * 10
     * milliseconds make one percent.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private SharedPreferences mSharedPref;
    private TTSManager mTts = null;
    /**
     * Set by the pause, info, share, close and back actions. Each timer checks it on every tick
     * and stops itself once it is true, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left. Unlike isPaused, it also blocks onFinish; the
     * continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, used as the length of the timer the continue
     * button creates.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;



    /**
     * Data for this step; ejercicioNext is the following exercise's name, spoken when moving on to
     * Pause_12.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so rotating the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttoninfo = findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only pauses the screen; the countdown goes on only after
                // the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(MainActivity11.this);
            }

        });


        ejercicioName=getResources().getString(R.string.trx_22);
        ejercicioDesc=getResources().getString(R.string.trx_22);
        ejercicioGif="trx_22.gif";
        ejercicioVideo="llKOsz8iqDg";
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; on IOException the view stays empty and the rest of
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The click listener below captures these copies and sends them to the detail screen as
        // the titulo, desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView image2 = findViewById(R.id.ejer11);
        image2.setImageResource(R.drawable.ic_tool_8);





        LinearLayout infolayout = findViewById(R.id.info);
        infolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent nextActivity = new Intent(MainActivity11.this, DetailActivityClases.class);
                nextActivity.putExtra("titulo", titu);
                nextActivity.putExtra("desc", des);
                nextActivity.putExtra("gif", g);
                nextActivity.putExtra("video", v);
                startActivity(nextActivity);
            }

        });



        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer below gets 35 * 1000 = 35000 ms with a tick every 100 ms.
        duration = Integer.parseInt(("35"));
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView btnstart = findViewById(R.id.continuar);
        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes only after something has paused the screen. While the first timer is
                // running this returns at once, so the button cannot start a second timer
                // alongside it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long durationInMilliSeconds = timeRemaining;

                // The old timer is cancelled first, in case it has not yet reached a tick that
                // would cancel it itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMilliSeconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms left gives 100 and
                            // 17500 ms gives 50. The seconds label uses integer division, so 34999
                            // ms shows 34.
                            int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentageComplete);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // Once the screen is paused or canceled the timer stops itself here,
                            // and timeRemaining keeps the value from the last running tick.
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Returning here keeps a paused or already-departing screen from starting
                        // Pause_12 a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the voz preference is on, which is the default
                // when it is unset.
                if (mSharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    mTts.initQueue(weiter);
                }
            }

        });

        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause does not cancel the timer directly; the next tick sees isPaused and
                // cancels it.
                gifImageView.stopAnimation();
                if (mSharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    mTts.initQueue(pausa);
                }
                isPaused = true;


            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer neither keeps updating
                // views nor fires onFinish after the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (mSharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioname = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise's name, as the
                    // screen heads to Pause_11.
                    mTts.initQueue(pausa+ejercicioname);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (mSharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioNext;
                    // Announces the next exercise, the same way onCountdownFinish does, since both
                    // paths go to Pause_12.
                    mTts.initQueue(pausa+ejercicioNext2);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Constructing DialogCerrarRutina shows the dialog, and the screen stays paused while it
        // is open.
        buttonClose.setOnClickListener(view -> {

            DialogCerrarRutina dialogcerrarrutina;
            dialogcerrarrutina = new DialogCerrarRutina(MainActivity11.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the share text as plain text through the system chooser, after pausing the
                // screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });



        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar draw from the opposite side as the value falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here in onCreate, before any click can reach the handlers that call it.
        mTts = new TTSManager();
        mTts.init(this);

        long durationInMilliSeconds = duration*1000;
        // First run over the full duration. Its tick and finish logic matches the resume timer in
        // the continue handler, so a change to one must also be made in the other.
        countDownTimer = new CountDownTimer(durationInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentageComplete);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();




        // The ad is loaded here and loaded again each time one is closed, so one can be ready when
        // the exit button calls show.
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
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; like the close button, it opens the exit dialog
        // and pauses.
        DialogCerrarRutina dialogcerrarrutina;
        dialogcerrarrutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the exit confirmation dialog, and does all its work in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialogcerrarrutina = new Dialog(context);
            dialogcerrarrutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside the dialog also dismisses it. Like the close
            // icon and Continuar, this leaves the screen paused until the continue button is used.
            dialogcerrarrutina.setCancelable(true);

            // Colour 0 is fully transparent, so only the layout's own shapes are visible.
            dialogcerrarrutina.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialogcerrarrutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogcerrarrutina.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialogcerrarrutina.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialogcerrarrutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialogcerrarrutina.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class);
                    startActivity(intent);
                    // The ad shows on top of the activity that was just started, and isCanceled
                    // stops the countdown on its next tick. The dialog is dismissed and this
                    // activity finishes.
                    mInterstitialAd.show();
                    isCanceled=true;
                    dialogcerrarrutina.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialogcerrarrutina.dismiss();

                }
            });


            dialogcerrarrutina.show();
        }

    }



    /**
     * Reached only from a timer's onFinish while the screen is running. It resets the bar, plays
     * the whistle and announces the next exercise when their preferences allow, then switches to
     * Pause_12 with no transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (mSharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (mSharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            mTts.initQueue(pausa+ejercicioNext2);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; requestNewInterstitial builds its
        // request the same way.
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
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Cancelling stops any later tick or finish callback from touching views or starting
        // Pause_12 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again from the interstitial's onAdClosed, so a fresh ad loads
     * after each one is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
