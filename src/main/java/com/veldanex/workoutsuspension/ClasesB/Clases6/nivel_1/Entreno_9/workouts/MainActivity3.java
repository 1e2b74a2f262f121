/*
 * Runs one timed exercise screen. It loads the exercise GIF from assets, shows its title, and
 * counts down 35 seconds with a number and a progress bar, then plays an optional whistle and
 * voice cue and moves to Pause_4. The flags isPaused and isCanceled are shared by every button
 * handler and the timer callbacks: handlers only set them, and the running timer checks them on
 * each tick and cancels itself when either is set. Resuming builds a new timer from timeRemaining,
 * which each unpaused tick updates. Left and right jump to Pause_3 or Pause_4, close and back open
 * an exit dialog, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Clase: MainActivity3
 * Parte de Clases 6, nivel 1, entreno 9
 * Pantalla de ejercicio con GIF y temporizador
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed as the test device id to every AdRequest this screen builds, both in the banner setup
     * and in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TTSManager ttsManager;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds, set once in onCreate. The progress formula divides by
     * duration * 10, so the value must not be zero.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Every handler that interrupts or leaves the exercise sets this flag. The timer reads it on
     * each tick and cancels itself; no handler cancels the running timer directly except continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks a permanent stop, set by left, right and the exit button, as opposed to a plain pause.
     * onFinish also ignores completion while this flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the starting length of the timer that
     * continue creates. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicioName is spoken when going back and ejercicioNext when going forward or finishing.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait means rotating the device does not recreate the activity, which
        // would rebuild the timer from the full 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        /**
         * Diálogo de Info
         */
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown through isPaused; only continue
                // restarts it afterwards. The dialog is built for its side effect and the
                // reference is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno9 dialogInfo = new DialogInfoClases6Nivel1Entreno9(MainActivity3.this);

            }
        });

        /**
         *  VARIABLES
         */
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // This text follows the pausa string in the voice cue when the exercise ends or the right
        // button is pressed.
        ejercicioNext = getResources().getString(R.string.trx_01);

        // On this screen, slots ejer11 through ejer15 of the shared exercise layout are hidden.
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

        /**
         * IMAGEN ENTRENO
         */
        ImageView imageEntreno = (ImageView) findViewById(R.id.image);
        imageEntreno.setImageResource(R.drawable.clases_b_06);
        /**
         * TÍTULO ENTRENO
         */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /**
         * GIF
         */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // cannot be opened or read, the exception is swallowed and the screen runs without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /**
         * INFO BUTTON
         */
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        //Info ejercicio
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        // Only the ejer3 slot gets the ic_tool_8 drawable here; MainActivity4 sets ejer4 instead.
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. Coming back restarts only the
                // GIF, in onStart, so the timer waits until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);

                startActivity(i);

            }
        });


        /**
         * Preferencias
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * DURACIÓN
         */
        String workoutDuration = "35";
        // Parsed from a fixed string, which gives 35 seconds; the first timer below runs for 35 *
        // 1000 = 35000 ms.
        duration = Integer.parseInt(workoutDuration);


        /**
         * BANNER
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner uses mBottomBanner directly, so it has to run after the field is
        // assigned.
        setUpBottomBanner();

        /**
         * CONTINUAR
         */
        ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue does nothing unless the exercise is paused, so pressing it while the
                // timer runs cannot stack a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, because its onTick checks
                // them and would cancel at once otherwise.
                isCanceled = false;
                long timerDuration = timeRemaining;
                // The old timer may still be scheduled if its next tick has not yet seen isPaused.
                // Cancelling it here ensures that only one timer writes to the view and to
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the stored remainder. For example, if pausing happened at
                // 20450 ms, it counts down from 20450 and the readout continues from 20.
                countDownTimer = new CountDownTimer(timerDuration, 100) { // Update every 100ms for smooth animation
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused or canceled
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Target value changes depending on length of timer
                            int progressStatus = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressStatus);

                            // Store the remaining time in the timeRemaining variable
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Completion is ignored if the user paused or navigated during the last
                        // interval, so onCountdownFinish does not start Pause_4 after a handler
                        // has already left this screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice cue plays unless the stored voz preference is false; a missing key
                // counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        /**
         * PAUSA
         */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pause the countdown timer
                gifImageView.stopAnimation();

                // The spoken pause cue is also gated by the voz preference, which defaults to
                // true.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // Setting the flag is what stops the countdown: the running timer cancels itself
                // on its next tick, about 100 ms later, and timeRemaining keeps the value from the
                // last unpaused tick.
                isPaused = true;
            }
        });

        /**
         * LEFT
         */
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the running countdown cancels at its next tick
                // instead of reaching onCountdownFinish. Reaching it would start Pause_4 a second
                // time after this screen has already moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pausa string followed directly by this exercise's
                    // name; no separator is added here.
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }

                // Going left leads to Pause_3 and announces this exercise's name. Going right, or
                // finishing, leads to Pause_4 and announces the next exercise.
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                // With no transition animation the switch is instant, and finish removes this
                // screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * RIGHT
         */
        ImageView skip = (ImageView) findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag pair as the left button, so the timer neither keeps ticking nor fires
                // onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Unlike the left button, this announcement names ejercicioNext.
                    ttsManager.initQueue(pausa + next);
                }

                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * SALIR RUTINA
         */
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the two lines after it pause
                // the countdown while it is open. Dismissing the dialog leaves the exercise paused
                // until continue is pressed.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        /**
         * COMPARTIR
         */
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise in the same way as the other interrupting buttons.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /**
         * PROGRESS BAR
         */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn from the opposite end as its value falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        // onTick writes to both textView and progressBar, so both must be assigned before the
        // first timer starts below.
        textView = (TextView) findViewById(R.id.timer);

        /**
         * TTS
         */
        ttsManager = new TTSManager();
        // The click listeners registered above use ttsManager, but they can only run after
        // onCreate returns, by which point this line has set it.
        ttsManager.init(this);

        /**
         * TEMPORIZADOR
         */
        long timerDuration = duration * 1000; // Convert seconds to milliseconds
        // The initial countdown, 35000 ms with a tick every 100 ms. Its callbacks follow the same
        // rules as the timer that continue creates.
        countDownTimer = new CountDownTimer(timerDuration, 100) { // Update every 100ms for smooth animation
            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused or canceled
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Target value changes depending on length of timer
                    int progressStatus = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressStatus);

                    // Store the remaining time in the timeRemaining variable
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        /**
         * Interstitial
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // After each close a new ad is requested, so a later show has one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // This is the first load, so an ad can be ready by the time the exit dialog asks for it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while the countdown is still
        // paused; only continue resumes the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Atrás
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog
        // is up.
        DialogCerrarRutina cuadro1 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Diálogo salir
     */
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog immediately. The instance holds no state, so
         * callers drop the reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside closes it like the close
            // icon does, and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens Clase6Nivel1Entreno9, shows the interstitial, and sets isCanceled
                    // so any timer still scheduled takes no further action; finish then closes
                    // this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Temporizador acabado
     */
    private void onCountdownFinish() {
        // The bar is set to 0 explicitly, because the value from the last tick need not be 0.
        progressBar.setProgress(0);

        // The whistle is controlled by the pito preference, which is also on by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        // Normal completion leads to Pause_4, the same screen the right button opens.
        Intent i = new Intent(this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Configuración del banner
     */
    private void setUpBottomBanner() {

        // The banner request is built once here. Pause, resume and destroy calls on the banner
        // follow the activity lifecycle methods below.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Restarts the banner that onPause paused.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it cannot tick or finish after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Solicitar anuncio intersticial
     */
    private void requestNewInterstitial() {
        // Each call builds a fresh request. It runs once from onCreate and again after each
        // interstitial is closed.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
