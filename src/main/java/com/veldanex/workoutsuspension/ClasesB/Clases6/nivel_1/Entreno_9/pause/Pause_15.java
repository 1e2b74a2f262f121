/*
 * Shows a get-ready pause before the exercise named by trx_08: its name and GIF under the
 * "preparate" heading, and a 55-second countdown with a seconds readout and a progress bar. The
 * isPaused and isCanceled flags work as on the exercise screens: buttons set them, the next tick
 * cancels the timer, and play builds a new timer from timeRemaining. When the countdown ends, or
 * the right arrow is pressed, MainActivity15 opens; the left arrow goes back to MainActivity9 and
 * announces the previous exercise. The close button and the back key open an exit dialog that
 * returns to Clase6Nivel1Entreno9 and shows an interstitial ad. A banner and an interstitial are
 * loaded in onCreate, and the interstitial is reloaded each time it closes.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Registered as a test device in both the banner request and every interstitial request below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Created and first loaded at the end of onCreate; it is shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button restarts from this
     * value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    ImageView ejer8, ejer10, ejer9, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * ejercicio0Name holds the previous exercise's name, spoken by the left arrow; the others
     * describe the exercise about to start.
     */
    String ejercicioGif, ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is not kept; setting isPaused makes the running timer cancel on its
                // next tick, and only play clears it.
                DialogInfoClases6Nivel1Entreno9 dialog = new DialogInfoClases6Nivel1Entreno9(Pause_15.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";


        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        // Slots 11 to 15 of the shared layout are set to GONE so they take no space.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo1 = (TextView) findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; an IOException is swallowed, so a missing asset
        // leaves the view empty and the countdown still runs.
        try {
            final InputStream imageStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException ex) {
        }

        // Highlight the current exercise in the progress row
        ImageView ejerActual = (ImageView) findViewById(R.id.ejer10);
        ejerActual.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejerActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies for the detail listener, which sends them as extras to
        // DetailActivityClases.
        final String titulo = ejercicioName;

        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;

        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // The banner field is assigned before setUpBottomBanner, which uses it without a check.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textTop = (TextView) findViewById(R.id.textPausa);
        textTop.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 55 s gives 55,000 ms for the timer, and the bar value is millis / 550, so 27,500 ms left
        // shows 50 and the start shows 100.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer starts; the finish callbacks and click handlers use ttsManager
        // with no null check.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // The flag check comes first: any tick after a pause or cancel stops the timer
                // without touching the views or timeRemaining.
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
                // A paused or cancelled timer must not start the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToPlay = ejercicioName;
                    ttsManager.initQueue(textToPlay);
                }
                progressBar.setProgress(0);
                // MainActivity15 is started first, then finishAffinity closes this screen and the
                // activities below it in the task with the same affinity, so MainActivity15 begins
                // a fresh stack.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog is shown first, then the countdown is paused behind it;
                // dismissing it without exiting leaves it paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The link goes out as plain text through the system chooser, with the countdown
                // paused first.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView button2 = (ImageView) findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Ignored unless paused, so a running countdown never gets a second timer.
                if (!isPaused) return;

                // Here the spoken cue comes before the timer restarts, the reverse of the order
                // used on the exercise screen.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToPlay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToPlay);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled before replacement so only one timer can reach
                    // onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The full duration is still the divisor, so the bar continues from
                            // the level where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textToPlay = ejercicioName;
                            ttsManager.initQueue(textToPlay);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        ImageView button4 = (ImageView) findViewById(R.id.pausa);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // The timer itself is not cancelled here; its next tick sees the flag and cancels,
                // leaving timeRemaining at the last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToPlay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToPlay);
                }
            }
        });

        ImageView button3 = (ImageView) findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both flags are set before leaving so the running timer cannot start
                // MainActivity15 afterwards.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToPlay = ejercicio0Name;
                    ttsManager.initQueue(textToPlay);
                }
                // Going back replaces this pause with the previous exercise screen, without a
                // transition animation.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button5 = (ImageView) findViewById(R.id.right);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skipping forward opens the same screen as the end of the countdown, but uses
                // finish() rather than finishAffinity, so only this activity is removed from the
                // stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToPlay = ejercicioName;
                    ttsManager.initQueue(textToPlay);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The ad unit id must be set before the first loadAd in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Each time the interstitial closes a new one is requested, so a later show has a fresh ad
        // to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog calls show.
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
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds a request with the same test device as the banner and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; its listener methods are empty overrides.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The null checks cover lifecycle calls made before the banner is assigned.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from finishing later and starting MainActivity15
        // after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * An inner class, so its buttons can call finishAffinity, startActivity and the interstitial
     * on this activity; the constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a touch outside also dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCancel2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // finishAffinity closes this screen and the affinity activities below it, then
                    // the workout's start screen is opened and the interstitial shown over it;
                    // isCanceled is set last, but the timer has already been stopped by the
                    // isPaused set when this dialog opened.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonCancel2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Continue only closes the dialog; the countdown resumes with the play button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
