/*
 * Runs one timed exercise screen: it plays the exercise GIF, counts down 35 seconds on a progress
 * bar and seconds label, then opens the next rest screen. Buttons set two flags, isPaused and
 * isCanceled, and every timer tick reads them. A paused tick cancels its timer and leaves the time
 * left in timeRemaining, and the continue button starts a new timer from that value. Each exit
 * path finishes this activity, and when the voice setting is on it first speaks an announcement. A
 * banner ad, an interstitial ad and a close-routine dialog run alongside the countdown.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.DialogInfoClases2Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * True while the workout is held by pause, info, detail, share or close; timer ticks cancel
     * themselves while it is set, and continue only acts when it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (back, forward or exit from the dialog) so any running
     * timer stops and cannot reach onCountdownFinish; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; it stays 0 until the first such
     * tick, and continue uses it as the length of the resumed timer.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds, used both for the first timer's length and as the divisor
     * for the progress value.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Listeners registered here use ttsManager, progressBar and textView, which are assigned
     * further down; that works because clicks can only arrive after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bloquear la pantalla a positivo
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Vinculo con el layout de la carpeta res/layout
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and marks the workout paused so the next tick cancels the
                // countdown; it only restarts through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2Nivel1(MainActivity7.this);
            }
        });

        //noinspection deprecation
        ejercicioName = getResources().getString(R.string.trx_05);
        //noinspection deprecation
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        //noinspection deprecation
        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened, the
        // IOException is swallowed and the screen simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture the exercise data it
        // passes to the detail screen.
        final String titu, des, g, v;
        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;

        ImageView imageViewEjercicio = (ImageView) findViewById(R.id.ejer7);//        HERRAMIENTAS
        imageViewEjercicio.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layoutDesc = (LinearLayout) findViewById(R.id.info);
        layoutDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // Hides the tool icons this exercise does not use, leaving only the one set just above.
        ImageView imageViewEjercicio11 = (ImageView) findViewById(R.id.ejer11);
        imageViewEjercicio11.setVisibility(View.GONE);
        ImageView imageViewEjercicio12 = (ImageView) findViewById(R.id.ejer12);
        imageViewEjercicio12.setVisibility(View.GONE);
        ImageView imageViewEjercicio13 = (ImageView) findViewById(R.id.ejer13);
        imageViewEjercicio13.setVisibility(View.GONE);
        ImageView imageViewEjercicio14 = (ImageView) findViewById(R.id.ejer14);
        imageViewEjercicio14.setVisibility(View.GONE);
        ImageView imageViewEjercicio15 = (ImageView) findViewById(R.id.ejer15);
        imageViewEjercicio15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "35";
        // Fixed at 35, so the first timer runs 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt(duracion); // s

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long tiempo = timeRemaining;

                // Drops any previous timer object before replacing it, so only the new timer
                // drives the label and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the remaining
                // time; pausing at 20400 ms, for example, resumes with a 20400 ms timer whose
                // label starts at 20.
                countDownTimer = new CountDownTimer(tiempo, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The voice setting defaults to on when the preference has never been saved; the
                // same default is used at every check below.
                if (sharedPref.getBoolean("voz", true)) {
                    //noinspection deprecation
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here; it only sets isPaused, and the timer's
                // next tick, at most 100 ms later, cancels itself and keeps the last
                // timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //noinspection deprecation
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops at its next tick
                // and its finish handler does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //noinspection deprecation
                    String anhalten = getResources().getString(R.string.pausa);
                    String proximoEjercicioName = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name, since this
                    // path goes back to the rest screen before this exercise.
                    ttsManager.initQueue(anhalten + proximoEjercicioName);
                }

                // Opens the earlier rest screen with no transition animation and finishes this
                // activity, so it is not left on the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //noinspection deprecation
                    String anhalten = getResources().getString(R.string.pausa);
                    String proximoEjercicioName = ejercicioNext;
                    // Announces the next exercise's name, matching the rest screen opened below,
                    // which is the same one the countdown opens when it ends.
                    ttsManager.initQueue(anhalten + proximoEjercicioName);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                //para compartir con cualquier aplicación
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotar el progresBar
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        //Countdown
        long tiempo = duration * 1000;

        // Ticks every 100 ms. Integer division makes the label show whole seconds (34999 ms shows
        // 34), and millisUntilFinished divided by duration times 10 gives 100 at 35000 ms and 50
        // at 17500 ms.
        countDownTimer = new CountDownTimer(tiempo, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that finishes after a pause or cancel must not move on to the rest
                // screen, so the handler returns early.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        // Create the InterstitialAd and set the adUnitId (interstitial ad unit id created in AdMob).
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        // Reloads a new interstitial each time one is closed, so a fresh ad is requested for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    /**
     * Restarts the GIF whenever the activity becomes visible again, for example after the detail
     * or share screen; it does not change isPaused or the countdown.
     */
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

    /**
     * Back is turned into the close-routine dialog instead of leaving, and the workout is held
     * paused while the dialog is open.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer that ran out unpaused: it empties the bar, plays the whistle if
     * that setting is on, announces the next exercise, then opens the following rest screen and
     * finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //noinspection deprecation
            String anhalten = getResources().getString(R.string.pausa);
            String proximoEjercicioName = ejercicioNext;
            ttsManager.initQueue(anhalten + proximoEjercicioName);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; its listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Resumes the banner when the activity returns to the foreground; the null check covers a call
     * before the banner was found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    public void onDestroy() {
        // Cancels the current timer so its callbacks stop once the activity is gone, then releases
        // the banner.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance is enough: the constructor creates, wires and shows the dialog, and the
     * object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A colour of 0x00000000 has zero alpha, so the window background is fully transparent
            // and only the dialog layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));//0x00000000-0xFF000000
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog; the countdown
            // stays paused until the screen's own continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Finishes this activity and those below it in the same task, then starts the
                    // level screen fresh, shows the interstitial and marks the timer as cancelled.
                    finishAffinity();
                    // Return to Home Activity
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    /**
     * Builds a request with the same test device as the banner and loads it into the single
     * interstitial object; it is called once at startup and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Identifier passed as the test device in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

}
