/*
 * Runs a 40-second rest countdown between two exercises, showing the upcoming exercise's title and
 * GIF and opening MainActivity14 when time runs out. A CountDownTimer ticks every 100 ms, updating
 * a seconds label, a progress bar and timeRemaining. On each tick the shared flags isPaused and
 * isCanceled are checked, and the timer cancels itself once either is set. Pause, info, share,
 * close and back all set isPaused, and continue builds a fresh timer from timeRemaining. The left
 * and right arrows set both flags and jump straight to MainActivity13 or MainActivity14, while the
 * exit dialog can end the routine; banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in every ad request this activity builds, so that device receives
     * test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    TextView textView;
    ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by each control that interrupts the countdown; a tick that sees it true cancels the
     * running timer, and only the continue handler sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the left and right arrows and the exit dialog's exit button; like isPaused it
     * stops ticks and blocks onFinish, and continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue uses it as the length of
     * the replacement timer, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Rest length in seconds; both the initial timer length and the progress formula depend on it.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken only by the left arrow; ejercicioName is the shown title and is
     * spoken on finish and by the right arrow; desc, gif and video go to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Pausing before the info dialog opens makes the countdown cancel itself on its next tick,
        // and the user resumes with continue.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // Asset file name, read below from the assets folder and also passed to the detail screen
        // as the "gif" extra.
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; if opening or reading
        // the asset throws, the exception is caught and setup continues with the remaining views.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SRC_IN keeps the ejer14 icon's shape but replaces all its colors with colorRojo.
        ImageView ejer14 = ((ImageView) findViewById(R.id.ejer14));
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        // Final local copies let the anonymous listener below capture the values as they are at
        // this point.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Pauses before leaving for the detail screen; coming back does not clear isPaused, so
            // the countdown stays stopped until continue is pressed.
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // The banner must be looked up before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Preferencias de configuración
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length is fixed at 40 seconds.
        duration = Integer.parseInt("40");

        // Barra de progreso al contrario
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // Time
        textView = (TextView) findViewById(R.id.timer);

        // Voz en off
        ttsManager = new TTSManager();
        // Initialised here, before any handler or timer calls initQueue.
        ttsManager.init(this);

        // Timer principal
        int number = duration * 1000;

        // With duration 40 the timer runs 40000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(number, 100) {
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the timer cancels itself here, leaving timeRemaining at
                // the last unpaused tick's value for continue to resume from.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));//divide by 1000 to show only sec and ignor mili sec
                    // Progress runs from 100 down to 0: 40000 / (40*10) = 100 at the start, 20000
                    // / 400 = 50 halfway, 0 at the end.
                    int incr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(incr);
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // This guard keeps a finish that arrives after a pause, close or arrow tap from
                // also opening the next exercise.
                if (isPaused || isCanceled) return;
                // Whistle and voice both default to on when the "pito" or "voz" preference has
                // never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // MainActivity14 is the exercise this pause leads into; ejercicioName is announced
                // because that exercise comes next.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                // Comienza el siguiente ejercicio
                startActivity(intent);
                // Desactiva la animación
                overridePendingTransition(0, 0);
                // Cierra el activity atual
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Pausing here is not undone by dismissing the dialog, so the user resumes with
            // continue.
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown cannot run out and leave the screen while the
                // share chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Reanudar ejercicio
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause; both flags are cleared before the new timer starts so
                // that its first tick does not cancel it.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick: paused with 23400 ms left gives a 23400 ms timer,
                // and the label shows 23 again.
                long number = timeRemaining;

                // The old timer may still be scheduled if no tick has run since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(number, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));//divide by 1000 to show only sec and ignor mili sec
                            // Same formula over the full duration, so the bar continues from where
                            // it stopped instead of refilling.
                            int incr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(incr);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer's finish, for a pause or arrow tap that
                        // comes after this timer started.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        // Comienza el siguiente ejercicio
                        startActivity(intent);
                        // Desactiva la animación
                        overridePendingTransition(0, 0);
                        // Cierra el activity atual
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausar ejercicio
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Only pauses; the timer cancels on its next tick and continue resumes from
            // timeRemaining.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Retroceder a ejercicio anterior
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Setting both flags makes the running timer cancel itself, and its finish cannot also
            // launch MainActivity14 after this screen has left.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Going back opens MainActivity13, the exercise before this pause, and announces
                // ejercicio0Name, its name.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                // Retrocede al ejercicio anterior
                startActivity(intent);
                // Desactiva la animación
                overridePendingTransition(0, 0);
                // Cierra el activity atual
                finish();
            }
        });

        // Saltar a siguiente ejercicio
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Both flags are set for the same reason as on the left arrow, so a late timer finish
            // cannot open MainActivity14 a second time.
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // finish() here, unlike finishAffinity() on timeout, closes only this screen and
                // leaves earlier activities in the task.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                // Pasa al siguiente ejercicio
                startActivity(intent);
                // Desactiva la animación
                overridePendingTransition(0, 0);
                // Cierra el activity atual
                finish();
            }
        });

        // Interstitial shown by the exit dialog; after each close the listener loads a fresh one,
        // so another can be shown later.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first load so an ad can be ready by the time the exit dialog calls show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the GIF stops here; the countdown is controlled by the flags alone.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: like the close button, it shows the exit dialog and
        // pauses.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        AdRequest adRequest;

        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both of its callbacks are empty.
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
        // The banner pauses and resumes along with this activity.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer's finish from starting the next exercise after this
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a test-device request and loads it into the existing interstitial; called at startup
     * and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation that is built and shown entirely in its constructor; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Button buttonSalir;
            Button buttonContinuar;

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Closes this task's activities, opens Clase6Nivel2Entreno1, then shows the
            // interstitial; isCanceled also stops the countdown on its next tick.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));

                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            // Only closes the dialog; the countdown stays paused until the continue control is
            // pressed.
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
