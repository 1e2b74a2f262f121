/*
 * Runs a 55-second rest countdown with a looping exercise GIF, a rotated progress bar and a
 * seconds label. When it ends, it whistles, speaks the upcoming exercise name, opens MainActivity9
 * and closes the screens below this one. Pausing never cancels the timer directly: the controls
 * only set isPaused or isCanceled, and the next onTick sees the flag and cancels itself, leaving
 * the last tick's value in timeRemaining. The continuar button then replaces the timer with a new
 * one that starts from timeRemaining. The whistle and the speech are switched by the
 * shared-preference booleans "pito" and "voz", and a banner and an interstitial ad are loaded
 * alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen shown before the next exercise; when it runs out it moves on to MainActivity9,
 * and the arrows step back to MainActivity8 or forward to MainActivity9.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * Passed through addTestDevice to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, detail, close, share, pause and arrow controls and by back; only the
     * continuar button clears it. Both timers read it in onTick and onFinish.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the quit dialog's exit button, so a timer that is still scheduled
     * stops at its next tick and its onFinish does nothing. Continuar resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The resumed timer starts from this
     * value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Total countdown length in seconds. It is also the base of the divisor that turns
     * milliseconds into progress.
     */
    private int duration;

    // VARIABLES INFO clases
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the left arrow steps back to MainActivity8.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick. The
                // timer resumes only through the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno12(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer_iv = findViewById(R.id.ejer9);
        ejer_iv.setImageResource(R.drawable.ic_ejercicios);
        ejer_iv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Final copies, so the anonymous click listener below can send them as extras to
        // DetailActivityClases.
        final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;
        LinearLayout ejercicioLayout = findViewById(R.id.info);
        ejercicioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen leaves this one paused. On return, onStart restarts
                // the GIF, but the countdown stays stopped until continuar is tapped.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Adview
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Preferences are read at each use rather than cached, so a setting changed while this
        // screen is paused takes effect when the countdown ends.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String duracion = "55";
        // dur also sizes the first timer: 55 * 1000 = 55000 ms, computed as an int and then
        // widened to long.
        int dur = Integer.parseInt(duracion);
        duration = dur;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees. Its progress value starts at 100 (55000 / 550) and
        // falls toward 0 as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be initialized before any onFinish or click handler calls initQueue on it.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        long duracionLong =  dur * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(duracionLong, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A flag set elsewhere stops the timer here, on its own next tick, and
                // timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 27500 ms shows as 27.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100. duration * 10 is 550, so 55000 ms
                    // gives 100 and 27500 ms gives 50.
                    int a = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(a);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a paused or cancelled run from whistling and navigating if the
                // flag was set after the last tick.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when the key has never been stored.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity. MainActivity9 is not closed.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the quit dialog also pauses the countdown. Dismissing the dialog does
                // not resume it; that still takes the continuar button.
                new DialogCerrarRutina(Pause_9.this);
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

                // Shares plain text through the system chooser, and the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping play while the countdown is running does nothing, so no second timer is
                // created.
                if (!isPaused) return;
                // Resume creates a new timer each time, after cancelling the previous one.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String descanso = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descanso);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may still be alive if no tick has run since the pause, so it is
                // cancelled before it is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The length comes from timeRemaining, while progress still divides by duration *
                // 10, so resuming at 27500 ms continues the bar from 50.
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int a = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(a);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finishing steps as the first timer: whistle, speak the next name,
                        // open MainActivity9 and close the screens below.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }
            }
        });

        ImageView atrasLEFT = findViewById(R.id.left);
        atrasLEFT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick or finish that arrives before
                // onDestroy cancels the timer does nothing.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the end of the countdown, keeps the activities below this
                // one.
                finish();
            }
        });

        ImageView nextRIGHT = findViewById(R.id.right);
        nextRIGHT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead opens the same screen as the end of the countdown, but with no
                // whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created once here. The listener and the requestNewInterstitial call
        // below load the first ad that the quit dialog's exit button shows.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close, so a fresh ad is ready for the next show call.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the quit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable dialog with no title as soon as it is constructed. Callers do
     * not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only the custom layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this screen and those below it, then starts Clase6Nivel3Entreno12 and
                    // shows the interstitial. isCanceled stops any timer that is still ticking.
                    finishAffinity();

                    Class<?> claseName = Clase6Nivel3Entreno12.class ;
                    Intent intent = new Intent(getApplicationContext(), claseName);
                    startActivity(intent);

                    mInterstitialAd.show();
                    isCanceled = true;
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


    private void setUpBottomBanner() {

        // Each banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /**
     * Banner pause and resume follow the activity's own onPause and onResume.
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
        // Cancelling here keeps a leftover timer from ticking or running onFinish after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both for the first interstitial load and for every reload after an ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
