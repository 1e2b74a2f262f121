/*
 * Runs an exercise screen that ends the workout instead of moving on. It loads the exercise texts
 * and GIF asset, wires the controls and starts a 40-second countdown that updates the timer text
 * and the progress bar. Controls pause by setting isPaused, which makes the running timer cancel
 * itself on its next tick and leaves the last remaining time in timeRemaining for continue to
 * resume from. Forward is hidden and back goes to Pause_15; when the countdown ends the screen
 * stays open, showing and speaking the end text. An interstitial ad is requested on creation,
 * shown when leaving through the exit dialog, and requested again each time it closes.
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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The click handlers and the current timer share isPaused, isCanceled and timeRemaining. The flags
 * steer the timer, and timeRemaining lets continue resume it.
 */
public class MainActivity15 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Length in seconds, also the base of the progress divisor, so it must stay above zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Zero both before the first tick and after the countdown finishes. Continue refuses to start
     * a timer in either case.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Requested in onCreate and again after every close. Shown only from the exit dialog's exit
     * button.
     */
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z105);
        ejercicioDesc = getResources().getString(R.string.Desc_z105);
        ejercicioGif = ("z105.gif");
        // Only forwarded unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = ("Yas0kF33MVE");

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        ImageView im = findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_24);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is ignored and setup continues with no
        // bytes set on the view.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // Pausing before opening the details lets the timer stop on its next tick, so time
                // does not run out behind that screen.
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity15.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "40";
        // The fixed string parses to 40. The timer math treats it as seconds.
        duration = Integer.parseInt(duracion);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases24NoEquip(MainActivity15.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Example: paused with 15200 ms left, the guard passes and the new timer starts
                // from 15200. After the countdown has finished, timeRemaining is 0 and the tap is
                // ignored.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last recorded remaining time. Continue
                // does nothing unless the countdown is paused and has time left.
                long totalTime = timeRemaining;
                // The previous timer may not have ticked since the pause, so it could still be
                // running and is cancelled here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millisUntilFinished / (40 * 10) gives a percentage: 15200 / 400 =
                            // 38.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // The timer stops itself once paused or leaving, and timeRemaining
                            // keeps its last running value.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer finishing after a pause or exit must not run the end sequence.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Voice defaults to on when "voz" has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate; clicks are handled only after
                    // onCreate returns, so it is set here.
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Pause only flags the state. The timer stops on its next tick.
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps a late onFinish from running onCountdownFinish after this
                // screen has left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name.
                    ttsManager.initQueue(texto1 + texto2);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // No transition animation, and finish drops this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        // GONE removes forward from the layout entirely, so only back and the exit dialog leave
        // this screen.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Constructing the dialog shows it at once; the instance is not kept.
                new MainActivity15.DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the fill from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is created before the timer starts and before any click can be handled.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms.
        long totalTime = duration * 1000;

        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Started only after textView and progressBar are assigned, because onTick writes to both.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Each close of the interstitial requests a new one for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again. isPaused is untouched,
        // so a paused countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog and pauses the workout instead of
        // closing the screen.
        new MainActivity15.DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Unlike MainActivity14, finishing does not navigate. It zeroes the progress, stops the GIF,
     * shows the end string, and plays the whistle and speaks the end string if each is enabled.
     * Setting timeRemaining to 0 is what makes continue ignore later taps.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = this.getResources().getString(R.string.end);
            ttsManager.initQueue(texto);
        }
    }

    /**
     * Called once from onCreate and again after every interstitial close; each request registers
     * DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * One banner request is sent from onCreate, and the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // UN DIALOGO PERSONALIZADO PARA SALIR
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour value 0 is fully transparent ARGB, so only the custom layout's own shape is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // The countdown is stopped and this screen closes, so back does not return to it.
                    Intent intent = new Intent(getApplicationContext(), Clase24Activity.class);
                    startActivity(intent);

                    mInterstitialAd.show();
                    // isCanceled is set before finish so any pending timer callback does nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Banner lifecycle calls follow the activity's; the null check covers a layout without the
     * banner view.
     */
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
        // Cancelling here keeps timer callbacks from touching views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
