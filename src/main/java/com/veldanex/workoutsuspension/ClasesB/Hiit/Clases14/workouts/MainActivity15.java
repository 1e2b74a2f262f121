/*
 * Runs the last timed exercise of this workout. Like the other exercise screens, it shows a GIF
 * and runs a 35-second countdown controlled by the isPaused, isCanceled and timeRemaining fields.
 * Its next button is hidden, and when the countdown ends it stays on screen, showing and speaking
 * the end text and playing the whistle. The left button opens Pause_15. It also keeps an
 * interstitial ad loaded, reloading it after each close, and shows it when the user exits through
 * the dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.DialogInfoClases14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Reset to 0 when the countdown finishes, which the resume handler uses to refuse restarting a
     * finished exercise.
     */
    private long timeRemaining = 0;

    /**
     * Reloaded from its close listener, so a fresh ad is requested each time one is dismissed. It
     * is shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;

    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioVideo;

    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases14(MainActivity15.this);
            }
        });

        // The same string serves as both title and description for the detail screen.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = ("trx_15.gif");
        ejercicioVideo = ("1vX7DHlMyOo");

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Same asset-to-bytes loading as elsewhere. A missing or unreadable asset leaves the view
        // empty without any error.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies, so the click listener captures the values as set above.
        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout buttonView = (LinearLayout) findViewById(R.id.info);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulos);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);

        // Must be set before any handler or timer callback reads the "voz" or "pito" flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, which both timers and the progress divisor rely on.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timeRemaining is 0 after onCountdownFinish, and also if nothing has been counted
                // yet. In either case resume does nothing rather than start a zero-length timer.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume starts a fresh timer from the last saved timeRemaining rather than
                // restarting the old one. Any timer still running is cancelled first.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Percentage of time left: with a divisor of 35 × 10 = 350, 35000 ms gives
                        // 100 and 17500 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });


        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }

                // Only the flag changes; the timer cancels itself on its next tick.
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the countdown and keeps a late onFinish from running
                // after this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts1 = getResources().getString(R.string.pausa);
                    // Speaks the pause cue followed by this exercise's own name, before moving to
                    // Pause_15.
                    String tts2 = ejercicioName;
                    String tts3 = tts1 + tts2;
                    ttsManager.initQueue(tts3);
                }


                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this screen so back does not return to it.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        // No exercise follows this one, so the forward button is hidden.
        next.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the exercise stays paused
                // after it is dismissed.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the chooser is open.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts and before any click can queue speech.
        ttsManager.init(this);


        // 35 × 1000 = 35000 ms fits easily in an int.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // The value a later resume starts from.
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Prevents a paused or canceled timer from ending the exercise.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests another ad as soon as the current one is closed.
                requestNewInterstitial();
            }
        });

        // The first load, so an ad can be ready by the time the user exits.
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
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Zeroing this blocks the resume button from restarting the finished countdown.
        timeRemaining = 0;
        textView.setText(R.string.end);
        // The exercise ends on this screen, so the animation stops and no other activity is
        // opened.
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.end);
            ttsManager.initQueue(tts);
        }

    }

    private void requestNewInterstitial() {
        // Each call builds a new request with the test-device registration and loads it into the
        // single interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Needs mBottomBanner assigned before this is called, because the request is sent at once.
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
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops timer callbacks from touching views after destroy.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing it builds and shows the exit dialog. Only the exit button ends the workout; the
     * other two just dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase14Activity.class));
                    // Shows the interstitial over the newly started workout screen.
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


}
