/*
 * Runs a 40-second rest countdown before one exercise, showing that exercise's name and GIF, then
 * moves on to MainActivity10 when time runs out. The shared flags isPaused and isCanceled steer
 * everything. The pause, info, share and close buttons and the back key set isPaused; the left and
 * right arrows set both flags and leave for MainActivity9 or MainActivity10. The running timer
 * checks the flags on each tick and in onFinish. Resuming builds a fresh timer from timeRemaining,
 * the last value a tick recorded. Banner and interstitial ads load alongside, and the interstitial
 * is shown when the user exits through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases3.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.DialogInfoClases3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases3.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases3.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * isPaused halts the countdown and suppresses onFinish, and the continue button can undo it.
     * isCanceled is set by the arrows and the exit dialog, and only continue resets it.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Replaced on every resume; onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Pause length in seconds. It is also the base of the progress divisor, so it must stay
     * nonzero.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    /**
     * ejercicio0Name is spoken when the left arrow goes to MainActivity9. ejercicioName is the
     * title and is spoken when moving on to MainActivity10.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Milliseconds left as of the last active tick; continue restarts the countdown from here.
     */
    private long timeRemaining = 0;

    /**
     * Registered as a test device in both ad requests below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks portrait so a rotation cannot recreate the activity, which would rerun onCreate
        // and start a new 40-second countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z71);
        ejercicioName = getResources().getString(R.string.z72);
        ejercicioDesc = getResources().getString(R.string.Desc_z72);
        // Asset file name, read below for the GIF and also passed on to the detail screen.
        ejercicioGif = "z72.gif";
        ejercicioVideo = "WG-n88Uwyls";

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully from assets into a byte array. On IOException the view stays blank
        // and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        ImageView e10 = findViewById(R.id.ejer10);
        e10.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer10 marker red with SRC_IN, which keeps the icon's shape and replaces its
        // colors.
        e10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        // Final copies so the anonymous listener can capture them.
        final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Nothing resumes it on return; the user
        // must press continue.
        info.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a literal, so duration is 40 here.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction to its default fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and widened to long on assignment.
        long millisInFuture = (duration) * 1000; // 40 segs

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. The countdown stays paused until continue is
                // pressed.
                DialogInfoClases3NoEquip dialog = new DialogInfoClases3NoEquip(Pause_10.this);
            }
        });

        // The timer ticks every 100 ms. Pausing does not stop it directly; the next tick sees a
        // flag and cancels it. So the countdown halts within about one tick of a pause, left or
        // forward press.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if ((!isPaused)&&(!isCanceled)) {
                    // Integer division truncates the seconds, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining ms to 0..100: 40000 / (40 * 10) = 100 at the start,
                    // 20000 / 400 = 50 halfway, and 399 / 400 = 0 near the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the last active value
                    // for continue to restart from.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel that lands after the final tick still stops the whistle, the
                // speech and the navigation here.
                if (isPaused || isCanceled) return;

                // Both the "pito" and "voz" preferences default to true when unset.
                boolean whistle = sharedPref.getBoolean("pito", true);

                if(whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);

                if(voz) {
                    String voices = ejercicioName;
                    ttsManager.initQueue(voices);
                }

                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                // No transition animation, so the next screen replaces this one without a visible
                // slide.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, unlike
                // the arrows, which call finish().
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the inner dialog shows it, and setting isPaused lets the next tick
                // cancel the timer.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Sharing also pauses the countdown; it stays paused after the chooser closes.
        share.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so a press while the timer is running cannot start a
                // second timer.
                if (!isPaused) return;

                boolean voz = sharedPref.getBoolean("voz", true);

                if(voz) {
                    String voices = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voices);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well means continue undoes a cancel that was set while
                // the screen is still visible.
                isCanceled = false;

                long millisInFuture = timeRemaining;

                // The old timer must be cancelled before it is replaced. If it has not ticked
                // since the pause, it would see isPaused false again and keep running beside the
                // new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. The progress still divides by the
                // full duration, so resuming at 20000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if ((!isPaused)&&(!isCanceled)) {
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

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voices = ejercicioName;
                            ttsManager.initQueue(voices);
                        }

                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Stops the GIF and sets the flag; the timer itself halts on its next tick.
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if(voz) {
                    String voices = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voices);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick and cannot fire
                // onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if(voz) {
                    String voices = ejercicio0Name;
                    ttsManager.initQueue(voices);
                }

                Intent lastit = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(lastit);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        // Skips the rest of the pause and jumps to MainActivity10, announcing the same name as a
        // normal finish.
        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if(voz) {
                    String voices = ejercicioName;
                    ttsManager.initQueue(voices);
                }

                Intent firstit = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(firstit);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Initialize the Mobile Ads Interstitial Ad and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Load the next interstitial
        mInterstitialAd.setAdListener(new AdListener() {
            // Each time the interstitial closes, a new one is loaded so one is ready for the next
            // exit.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial at once so it can be shown when the user leaves through the
        // exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the countdown is left as
        // it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the exit dialog and pauses, leaving the choice to the
     * dialog's buttons.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner, non-static class, so its listeners can use this activity's startActivity, finish,
     * flags and interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class));
                    // Clase3Activity is started and the interstitial shown, then isCanceled stops
                    // the timer. The dialog is dismissed before finish() so it is not left
                    // attached to a finishing activity.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Builds a new request each time, marked with DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called once from onCreate; both listener callbacks are empty.
     */
    private void setUpBottomBanner()
    {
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

    /**
     * Passes the activity's resume on to the banner. The null check covers a banner that was not
     * found in the layout.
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
        // Cancels the current timer so it cannot tick or reach onFinish, which starts another
        // activity, after this one is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
