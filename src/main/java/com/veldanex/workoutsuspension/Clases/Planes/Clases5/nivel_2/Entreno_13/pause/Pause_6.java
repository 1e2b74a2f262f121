/*
 * Shows a timed rest screen that counts down forty seconds before the next exercise, with the
 * upcoming exercise's title, animated GIF and a link to its detail screen. A timer callback
 * updates the seconds label and progress bar and records the time left. Two flags, isPaused and
 * isCanceled, are shared by every button handler and make a running timer cancel itself on its
 * next tick. Resuming builds a fresh timer from the recorded time left. When a timer runs out it
 * may play a whistle and queue the exercise name on the TTSManager, then opens MainActivity6. The
 * arrows jump straight to MainActivity5 or MainActivity6, and an exit dialog leaves for the
 * Clase5Nivel2Entreno13 screen and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between two exercises; all state lives in the fields below and is changed only from
 * click handlers and timer callbacks on the main thread.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Created in onCreate and given text through initQueue whenever the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the countdown or leaves the screen, and cleared only by the
     * resume button; a live timer that sees it true cancels itself on its next tick and skips
     * onFinish.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when the user navigates away or leaves the workout; like isPaused it makes a tick cancel
     * the timer and onFinish return early.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, so the resume button can start
     * a new timer from that point; it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, used for the first timer's length and as part of the progress
     * divisor in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Only ejer11 to ejer15 are looked up, and only to hide them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on both ad requests built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno13 cuadro = new DialogInfoClases5Nivel2Entreno13(Pause_6.this);
            }
        });

        // ejercicio0Name is spoken when going back with the left arrow; ejercicioName titles this
        // screen and is spoken when moving on to the next exercise.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        // The GIF name is an asset path read below with getAssets().open; the same name and the
        // video id also travel to the detail screen.
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        // Hides image views ejer11 to ejer15 of the shared exercise layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array and handed to the view; if the asset cannot be
        // opened, the view stays without an image and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio0Logo = (ImageView) findViewById(R.id.ejer6);
        ejercicio0Logo.setImageResource(R.drawable.ic_ejercicios);
        ejercicio0Logo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);
        // Final copies let the anonymous listener below capture the strings.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets title, description, GIF name and video id under the keys
                // titulo, desc, gif and video; the countdown is paused first so the rest cannot
                // end while that screen is open.
                Intent in = new Intent(Pause_6.this, DetailActivityClases.class);
                in.putExtra("titulo", finalTitulo);
                in.putExtra("desc", finalDesc);
                in.putExtra("gif", finalGif);
                in.putExtra("video", finalVideo);

                startActivity(in);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Pausa
        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Holds the "pito" and "voz" switches, both read with true as the fallback, so whistle and
        // voice are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);

        // Fixed at "40", parsed to 40 seconds, so the first timer runs 40 * 1000 = 40000 ms and
        // asks for ticks every 100 ms.
        String valorCuenta = "40";
        duration = Integer.parseInt(valorCuenta);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar 180 degrees, so it is drawn mirrored as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        // First countdown, started at once. Stopping it is done by flipping isPaused or
        // isCanceled; the timer checks them on each tick and cancels itself.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused) {
                    if (!isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps time left to 0..100 for a 40 s rest: 40000 / 400 = 100 at the
                        // start, 20000 / 400 = 50 halfway, 399 / 400 = 0 at the end. The label
                        // truncates, so 39999 ms reads 39.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Written only while running, so after a pause it holds the time left at
                        // the last live tick.
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that was flagged but reaches its end before a tick cancels it must not
                // open the next exercise, since the arrows and exit dialog already moved
                // elsewhere.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Opens MainActivity6 with no transition animation; finishAffinity then finishes
                // this activity and those below it with the same affinity, so back does not return
                // to the rest.
                Intent in = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close and back both stop the GIF and pause the countdown behind the dialog.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser, after pausing
                // so the rest cannot end while the chooser is up.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The only handler that clears isPaused and isCanceled, so every stopped countdown resumes
        // here.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer must be cancelled here: isPaused has just been cleared, so an old
                // timer that had not yet ticked would keep running next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so a rest paused at 23400 ms resumes there and the
                // bar continues at 23400 / 400 = 58.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused) {
                            if (!isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Repeats the first timer's end-of-rest steps, so a change to them must be
                        // made in both onFinish methods.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent in = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(in);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag, stops the GIF and may announce the pause; the running timer
        // cancels itself on its next tick, leaving timeRemaining at its last value.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttspause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttspause);
                }
            }
        });

        // Left Button Onclick
        ImageView left1 = (ImageView) findViewById(R.id.left);
        // Back to MainActivity5, announcing ejercicio0Name; setting both flags makes the running
        // timer cancel itself, or skip onFinish if it ends first.
        left1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent in = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens MainActivity6, the same screen the timer would
        // open; only finish is called here, not finishAffinity.
        ImageView right1 = (ImageView) findViewById(R.id.right);
        right1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent in = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // One interstitial per screen; the listener loads a new ad each time one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Preloads the ad that the exit dialog's leave button shows.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible, so it restarts on return from the
        // detail screen even though the countdown stays paused until the resume button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown like the close
        // button.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner once from onCreate; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling here keeps a pending timer from touching views or opening MainActivity6 after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers create it and drop the
     * reference. As an inner class its handlers use the activity's methods and fields directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Untitled and cancelable with back, with a transparent window background so only the
            // layout's own drawing shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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

            // Leaving finishes the task, opens the Clase5Nivel2Entreno13 screen and then shows the
            // preloaded interstitial.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno13.class));

                    mInterstitialAd.show();

                    // isPaused is already set from opening the dialog; isCanceled also makes
                    // onFinish return early.
                    isCanceled = true;
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until the resume
            // button on the screen is pressed.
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
