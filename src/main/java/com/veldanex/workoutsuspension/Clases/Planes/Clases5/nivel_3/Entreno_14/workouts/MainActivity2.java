/*
 * Runs one timed exercise: it shows the exercise's name and looping GIF, counts 35 seconds down on
 * a label and a progress bar, and at zero whistles, announces the next exercise and opens Pause_3.
 * The button handlers and whichever CountDownTimer is live share two flags. isPaused makes the
 * next tick cancel the timer, while timeRemaining keeps the last unpaused value, and the continue
 * icon builds a fresh timer from it. isCanceled is set whenever the screen is left, so no later
 * callback acts. A bottom banner and an interstitial ad are loaded in onCreate, and the
 * interstitial is shown only when the exit dialog's leave button is pressed.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity{

    /**
     * Exercise length in seconds. It starts the first timer (35 × 1000 = 35000 ms) and is the
     * divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Filled in onCreate from string resources and literals. ejercicioNext is never put on screen
     * here; it is only spoken by the right icon and by onCountdownFinish.
     */
    String
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate after the click listeners are attached; the listeners reach it only on a
     * click, after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Set by the info, detail, pause, left, right, close, share and back actions, and cleared only
     * by the continue icon. The live timer's next tick sees it and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that pending ticks stop and onFinish does not open
     * another screen; the continue icon clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; it starts at 0 and is the
     * starting length of the timer built by the continue icon.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before opening the info dialog, so the countdown halts
        // while the dialog is up.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(MainActivity2.this);
            }
        });

        // These five values choose which exercise this screen runs: its title, description, GIF
        // asset, video id and the name announced as next.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z51);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo;
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because the view is fed bytes. If opening or
        // reading fails, the IOException is dropped and onCreate carries on with no GIF loaded.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below send the values as they stand at this
        // point.
        final String title  = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video  = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout ins = (LinearLayout) findViewById(R.id.info);
        ins.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then passes the four values under the keys "titulo", "desc", "gif"
                // and "video".
                Intent secondActivity = new Intent(MainActivity2.this, DetailActivityClases.class);
                secondActivity.putExtra("titulo", title);
                secondActivity.putExtra("desc", desc);
                secondActivity.putExtra("gif", gif);
                secondActivity.putExtra("video", video);
                startActivity(secondActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is 35 on every run.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        // Resume the countdown from the remaining time
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeToStart = timeRemaining;
                // A paused timer only cancels itself on its next tick, so it is cancelled here as
                // well, before the replacement takes the field.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToStart, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick updates the views and timeRemaining only while neither flag is
                        // set. Otherwise it cancels this timer and leaves timeRemaining at the
                        // last unpaused value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 gives
                            // 50 and 349 gives 0. The label truncates too, so 34999 ms shows 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or after the screen was left returns
                        // here, so Pause_3 is not opened a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on when the key has never
                // been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(itemToSa);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; the next tick reads isPaused and cancels it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(itemToSa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer neither touches the
                // views nor calls onCountdownFinish after finish(). The spoken text is the pausa
                // string joined directly to the current exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSay = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(itemToSay + exerciseName);
                }
                // Opens Pause_2 with no transition animation and finishes this screen, so it is
                // not left on the back stack.
                Intent secondActivity = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(secondActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left icon, but announces the next exercise's name and opens
                // Pause_3, the same screen a finished countdown opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSay = getResources().getString(R.string.pausa);
                    String nextName = ejercicioNext;
                    ttsManager.initQueue(itemToSay + nextName);
                }
                Intent secondActivity = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(secondActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the GIF and the countdown are
                // paused behind it.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a fixed plain-text store link through the system share
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn mirrored while progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown is 35 × 1000 = 35000 ms, with the same tick and finish handling as
        // the timer the continue icon builds.
        long timeToStart = duration * 1000;
        countDownTimer = new CountDownTimer(timeToStart, 100) {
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

        // The interstitial is loaded at start for the exit dialog, and each time it closes
        // onAdClosed requests a fresh one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /**
     * Restarts the GIF each time the screen becomes visible, even when isPaused is set; the
     * countdown stays paused until the continue icon is used.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; like the close icon, it opens the exit dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that found both flags clear. It empties the bar, whistles if
     * "pito" is on (default true), speaks the next exercise's name, then replaces this screen with
     * Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String itemToSay = getResources().getString(R.string.pausa);
            String nextName = ejercicioNext;
            ttsManager.initQueue(itemToSay + nextName);
        }
        Intent secondActivity = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(secondActivity);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Both listener callbacks are empty, so nothing happens on this screen when the banner loads
     * or closes.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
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
        // The banner is paused and resumed with the activity; the countdown is not tied to these
        // callbacks.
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
        // Cancelling here stops ticks from writing to the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cuadro de dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in one step, and callers keep no reference to it. The
         * close icon, the continuar button and a cancel only dismiss it, leaving isPaused set, so
         * the countdown waits for the continue icon.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
                    // The interstitial is shown right after the plan screen is started. isCanceled
                    // then keeps a timer that runs out later from calling onCountdownFinish.
                    mInterstitialAd.show();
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
     * Builds a request carrying the test device id and loads it into the single interstitial; it
     * is called once at start and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }
}
