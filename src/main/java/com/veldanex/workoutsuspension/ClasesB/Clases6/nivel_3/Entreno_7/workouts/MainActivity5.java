/*
 * Runs one timed exercise screen: it plays an exercise GIF read from assets, counts down 40
 * seconds with a seconds label and a progress bar, and then moves to Pause_6. The back arrow moves
 * to Pause_5 instead. The fields isPaused and isCanceled are shared by every countdown: a tick
 * updates the screen only while both are false, and otherwise cancels its own timer. timeRemaining
 * keeps the last ticked value so the continue control can start a fresh timer from that point.
 * Voice prompts and the whistle depend on the "voz" and "pito" preferences, both on by default,
 * and banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise (info, pause, share, close, back key);
     * only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as leaving; a timer that sees it stops without calling onCountdownFinish,
     * so leaving by an arrow or the exit dialog never triggers a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick, used as the starting time when the countdown
     * resumes.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Marks a test device in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;

    /**
     * Exercise length in seconds; it sets the starting milliseconds and the divisor for the
     * progress value.
     */
    private int duration;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses both the animation and the countdown.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_18);

        ejercicioDesc = getResources().getString(R.string.trx_18);

        ejercicioGif = "trx_18.gif";

        ejercicioVideo = "wh105gSfmVI";

        ejercicioNext = getResources().getString(R.string.trx_13);

        // The shared exercise layout has more exercise icons than this screen uses, so ejer11 to
        // ejer15 are hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before it is handed to the view; if the read
        // fails, the view is left without an animation and setup goes on.
        final byte[] bytes;
        try
        {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }

        // The final copies let the anonymous click listener below put these values into the extras
        // for DetailActivityClases.
        final String t =ejercicioName;

        final String d =ejercicioDesc;

        final String g =ejercicioGif;

        final String v =ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity5.this,
                        DetailActivityClases.class);
                myIntent.putExtra("titulo", t);
                myIntent.putExtra("desc", d);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);
        // The text "40" is parsed and truncated to the int 40, so the countdown starts at 40 ×
        // 1000 = 40000 ms.
        String time = "40";
        int timer = (int)Double.parseDouble(time);
        duration = timer;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonStart = findViewById(R.id.continuar);

        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps while the countdown runs are ignored, so they cannot start a second timer.
                if (!isPaused) return;
                long initialTime = timeRemaining;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The stopped timer is cancelled explicitly before it is replaced, so only one
                // timer can deliver ticks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the remaining share on a 0–100 scale: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing does not stop the timer at once; the next tick that sees the
                            // flag stops it here.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that ran out after a pause or cancel must not move the user on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "resume" prompt is spoken only when voice is enabled. ttsManager is created
                // later in onCreate, but clicks can only arrive after onCreate returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String initialString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initialString);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String initialString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initialString);
                }
                // The countdown notices the flag on its next tick, at most 100 ms later, and stops
                // there.
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving so the running timer stops and its onFinish
                // does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initialString = getResources().getString(R.string.pausa);
                    String mysentence = ejercicioName;
                    ttsManager.initQueue(initialString + mysentence);
                }

                // Starts the previous pause screen with no transition animation and closes this
                // screen.
                Intent nextActivity = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initialString = getResources().getString(R.string.pausa);
                    String mysentence = ejercicioNext;
                    ttsManager.initQueue(initialString + mysentence);
                }

                // Goes to the same Pause_6 screen that onCountdownFinish opens, so skipping ahead
                // matches finishing normally.
                Intent nextActivity = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirm dialog builds and shows itself in its constructor; the countdown
                // stays paused until the continue control is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // The views read by the timer callbacks are looked up before the first timer starts below.
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this gives 40000 ms, ticking every 100 ms.
        long initialTime = duration * 1000; // Initial time in milliseconds

        countDownTimer = new CountDownTimer(initialTime, 100) {
            @Override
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
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The listener requests a fresh interstitial after each one is closed, so another ad is
        // loading for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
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
        // The GIF restarts whenever the screen becomes visible again, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs only when a timer finishes with neither flag set. The bar is cleared, then the whistle
     * and the spoken "pause" plus the next exercise name follow if their preferences allow, and
     * the screen hands over to Pause_6.
     */
    private void onCountdownFinish() {
        // Reset progress bar
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String initialString = getResources().getString(R.string.pausa);
            String mysentence = ejercicioNext;
            ttsManager.initQueue(initialString + mysentence);
        }

        Intent nextActivity = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }


    /* Sets up the bottom banner ad */
    private void setUpBottomBanner() {
        // The banner's listener callbacks are empty, so loading success or failure changes nothing
        // on this screen.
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
        // The null checks cover lifecycle calls made without a banner.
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
        // The timer is cancelled on destroy so its callbacks no longer update this screen's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation shown from the close button and the back key. Creating it is enough to
     * display it, and it changes the countdown state only when the exit choice is taken.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);

            // The title bar is removed and the window background made transparent so only the
            // dialog layout is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The corner button and the continue button only dismiss the dialog, leaving isPaused
            // true.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
                    // The interstitial is shown after the routine screen has been started.
                    mInterstitialAd.show();
                    // isCanceled is set so that a timer that is still running stops on its next
                    // tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Loads an interstitial using the same test-device request as the banner. It is called once
     * from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
