/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts 50 seconds down on a text view and a progress bar, and then
 * moves on to the next rest screen. Two shared flags, isPaused and isCanceled, control the
 * countdown: buttons and dialogs only set them, and the running timer checks them on each tick and
 * cancels itself. timeRemaining keeps the last ticked value so the continue button can start a new
 * timer from there. Spoken cues through TTSManager and a whistle depend on the "voz" and "pito"
 * preferences, both on by default, and an interstitial ad is shown when the user leaves through
 * the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, and also the base that scales remaining milliseconds to a 0–100
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Set by the buttons that interrupt the exercise and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer that is still running can't also navigate to the
     * rest screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DATOS DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // The file name is looked up in the app's assets folder below, not among drawable
        // resources.
        ejercicioGif = "z75.gif";
        ejercicioVideo ="sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z80);

        ImageView getbackgroundimage = findViewById(R.id.image);
        getbackgroundimage.setImageResource(R.drawable.clases_24);

        //BOTONES TOP
        TextView getTittle = findViewById(R.id.titulo);
        getTittle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened, the error is swallowed and the view is left without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        // Copied into final locals so the anonymous click listener below can capture them as
        // extras for the detail screen.
        final String titu =ejercicioName, des=ejercicioDesc, g=ejercicioGif, v=ejercicioVideo;


        ImageView ejer9_iv = findViewById(R.id.ejer9);
        ejer9_iv.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Linear2_10 = findViewById(R.id.info);
        Linear2_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it resumes only when the user
                // presses the continue button after coming back.
                isPaused = true;
                Intent launchNewIntent = new Intent(MainActivity9.this, DetailActivityClases.class);
                launchNewIntent.putExtra("titulo",titu);
                launchNewIntent.putExtra("desc",des);
                launchNewIntent.putExtra("gif",g);
                launchNewIntent.putExtra("video",v);
                startActivity(launchNewIntent);
            }
        });


        //DATOS DE CONFIGURACION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds; multiplied by 1000 further down to get the timer length in milliseconds.
        duration = Integer.parseInt("50");

        //BOTONES BOTTOM



        ImageView clases_info = findViewById(R.id.buttonInfoClases);
        clases_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog's constructor shows it; the countdown stays paused until
                // continue is pressed.
                new  DialogInfoClases24NoEquip(MainActivity9.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnStart = findViewById(R.id.continuar);
        btnStart .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the exercise is paused, so pressing it while the timer runs
                // doesn't start a second timer next to the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long tr = timeRemaining;
                // Cancelling the previous instance makes sure only the new timer drives the text
                // and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tr, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or canceled timer isn't stopped by the buttons directly; it
                        // stops here on its next tick, leaving timeRemaining at the last running
                        // value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining ms divided by duration*10 gives 0–100, e.g. 25000 / 500 =
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Keeps the screen from navigating when the timer ends after the user has
                        // paused or left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    final String message = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(message);
                }
            }
        });
        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });
        ImageView btnAtras = findViewById(R.id.left);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the exercise canceled before leaving stops the running timer from also
                // firing onCountdownFinish; the spoken text joins the pause string with this
                // exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text+name);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // No transition animation; finish removes this screen from the back stack, so
                // screens don't pile up as the sequence advances.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView btnSiguiente = findViewById(R.id.right);
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to the same Pause_10 screen that the end of the countdown leads to,
                // and announces the next exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text+next);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog and pauses; choosing continue in the dialog only
                // dismisses it, so the user still has to press the continue button.
                new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as progress drops from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // ACTIVAR VOZ
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);


        // CONTADOR EN PROGRESS BAR
        final long durationVal = duration * 1000;
        // Ticks every 100 ms; this first timer starts right away, before any button is pressed.
        countDownTimer = new CountDownTimer(durationVal, 100) {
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
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        mInterstitialAd.isLoaded();

        // Listen to the state change of this ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Load the interstitialAd.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, e.g. after returning from the detail or
        // share screens.
        gifImageView.startAnimation();
    }



    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key doesn't leave directly; it pauses and asks for confirmation through the
        // same dialog as the close button.
        new MainActivity9.DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish when neither flag is set. It empties the bar, whistles and
     * announces the next exercise if those are enabled, then replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text+next);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the banner, and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        final AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };
        mBottomBanner.setAdListener(listener);
    }

    /**
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy.
     */
    public void onResume() {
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
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from updating the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Uses the same test-device registration as the bottom banner.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestBuilder);
    }


    /**
     * Confirmation dialog that is built and shown by its constructor; callers don't keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // 1 is Window.FEATURE_NO_TITLE, which removes the dialog's title bar; it has to be
            // requested before setContentView.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView btnClose = dialog.findViewById(R.id.buttonCerrar);
            final Button btnExit = dialog.findViewById(R.id.buttonSalir);
            final Button btnCont = dialog.findViewById(R.id.buttonContinuar);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit starts Clase24Activity, shows the interstitial, marks the exercise
                    // canceled so a pending onFinish won't navigate, and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase24Activity.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
