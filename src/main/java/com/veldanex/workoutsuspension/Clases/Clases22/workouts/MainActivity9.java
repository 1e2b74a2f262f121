/*
 * Runs one timed exercise in a workout sequence. It shows the exercise animation and counts down
 * 50 seconds with a text readout and a progress bar, then moves on to the next rest screen. The
 * timer callbacks and the buttons share two flags: interrupting actions set isPaused, and the
 * running timer cancels itself on its next tick, which leaves timeRemaining for the continue
 * button to restart from. Leaving through previous, next or the close dialog also sets isCanceled,
 * so that no late tick or finish opens another screen. Spoken cues and a whistle depend on the
 * "voz" and "pito" preferences, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Stays null until onCreate creates and initialises it further down. The listeners that speak
     * run only after onCreate has returned, so by then the field is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in whole seconds. It also serves as the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    /**
     * Set by any action that interrupts the exercise. The timer checks it on each tick and cancels
     * itself, so setting it is how the countdown is stopped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a pending onFinish returns instead of starting a
     * second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the UI. It stays 0 if the timer is stopped
     * before its first tick runs.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;


    private AdView mBottomBanner;
    /**
     * Passed to both ad requests through addTestDevice, so that one device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise data read in onCreate: the name and description strings, the asset name of the
     * animation, the video id handed to the detail screen, and the next exercise's name that is
     * spoken when moving forward.
     */
    String ejercicioName,ejercicioDesc, ejercicioGif,ejercicioVideo,ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation locked, rotating the device does not change the layout, and the
        // countdown state kept only in fields is left as it is.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Rutina
        ejercicioName=getResources().getString(R.string.z69);
        ejercicioDesc=getResources().getString(R.string.Desc_z69);
        // File name inside the app's assets, opened a few lines below.
        ejercicioGif="z69.gif";
        ejercicioVideo="KgbXYG50FC0";
        ejercicioNext=getResources().getString(R.string.z71);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_22);

        TextView titulo = findViewById(R.id.titulo);
        String nombre;
        nombre = getResources().getString(R.string.z69);
        titulo.setText(nombre);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView) ;

        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory. If it can't be
            // read, the exception is ignored and the screen carries on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Local copies that the info listener captures and passes to the detail screen as extras.
        String titu,des, g, v;
        titu = ejercicioName;
        des=ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;


        ImageView ej1 = findViewById(R.id.ejer9);
        ej1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout llInfo =  findViewById(R.id.info);
        llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This stops the countdown at its next tick. Coming back from the detail screen
                // does not resume it; the continue button has to be pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this,DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the fixed string gives 50, so the first timer runs for 50,000 ms.
        duration= Integer.parseInt("50");

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases22NoEquip(MainActivity9.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acting only when paused keeps repeated taps during a running countdown from
                // starting a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // The value is taken before the old timer is cancelled and replaced. The new timer
                // starts from exactly what the last accepted tick recorded.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 500, so 50,000 ms left gives 100, 25,000 ms gives
                            // 50, and values near the end fall toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or exit must not move to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // getBoolean defaults to true, so spoken cues are on until the preference is
                // stored as false.
                if (sharedPref.getBoolean("voz", true)) {

                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused=true;

            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and cannot
                // finish into Pause_10 after this screen has gone to Pause_9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise's name, while going forward
                    // announces the next one's.
                    ttsManager.initQueue(pausa+ejercicioName);
                }
                Intent i4 = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i4);
                // Passing 0,0 removes the transition animation, so the switch to the rest screen
                // is immediate.
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView next= findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa+ejercicioNext);
                }

                // Same destination and announcement as when the countdown finishes, minus the
                // whistle.
                Intent i4 = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i4);
                overridePendingTransition(0,0);
                finish();

            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog also shows it, so the variable is never used after this.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick an app for the plain-text message.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);
        // 50 × 1000 = 50,000 ms. Ticks come every 100 ms, but the text shows whole seconds, for
        // example 49,950 / 1000 = 49.
        long totalMillis = duration * 1000;

        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here keeps timeRemaining at the previous tick's value, which the
                    // continue button restarts from.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

//GOOGLE ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a fresh interstitial after each close keeps one ready for the next exit
                // through the dialog.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation whenever the screen becomes visible again, whatever isPaused
        // holds. The countdown itself is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of the default finish, and pauses both the animation
        // and the timer.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Ticks arrive every 100 ms, so the last one can leave the bar slightly above empty. This
        // sets it to 0 explicitly.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa+ejercicioNext);
        }

        Intent i4 = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(i4);
        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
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
        // Cancelling stops tick callbacks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }

    private void requestNewInterstitial(){
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the exit dialog from its constructor. Because it is an inner class, it
     * reads and sets the activity's isCanceled and mInterstitialAd directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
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
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(),Clase22Activity.class));
                    mInterstitialAd.show();
                    // Setting isCanceled ensures the paused timer's onFinish cannot open a pause
                    // screen once the user has chosen to leave.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing keeps the exercise paused, so the user resumes through the
                    // continue button, which starts a new timer from timeRemaining.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}
