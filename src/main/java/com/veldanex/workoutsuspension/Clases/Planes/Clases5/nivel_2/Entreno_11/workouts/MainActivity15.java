/*
 * Runs one timed exercise of a workout session: it shows the exercise name, a looping gif read
 * from the app assets and a 40-second countdown that updates a number and a progress bar every 100
 * ms. The isPaused and isCanceled flags are shared by the buttons and both timer callbacks; a tick
 * that sees either flag cancels its own timer, and timeRemaining keeps the last ticked value so
 * the continue button can start a fresh timer from there. When the count reaches zero,
 * onCountdownFinish plays a whistle and a spoken end cue, depending on preferences. Closing goes
 * through a confirm dialog that opens Clase5Nivel2Entreno11 and shows an interstitial ad, while
 * the left arrow opens Pause_15 instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Exercise name, description, asset gif file and video id; the same four values are forwarded
     * as extras to DetailActivityClases.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Work time in seconds; it sets the first timer's length and is also the scale for the
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Marks this device as a test device in every ad request built here.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every control that interrupts the countdown (info, detail, pause, left arrow, close,
     * share, back) and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left arrow, Salir), so a pending tick or finish does
     * nothing; the continue button clears it.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it is 0 before the first tick and
     * after the countdown finishes.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Mostrar reglas e información del ejercicio
        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the gif and pauses the countdown before building the info dialog; the countdown
        // only resumes through the continue button.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno11 cuadro = new DialogInfoClases5Nivel2Entreno11(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Mostrar la imagen de la clase
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Mostrar el gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the gif view stays empty while
        // the rest of the screen works normally.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Ir a Info del ejercicio

        String mTituloDetalle = ejercicioName;
        String mDescripcionDetalle = ejercicioDesc;
        String mGifDetalle = ejercicioGif;
        String mVideoDetalle = ejercicioVideo;

        // Opens the detail screen with the keys titulo, desc, gif and video, pausing the countdown
        // first so it does not keep running underneath.
        LinearLayout infoB = (LinearLayout) findViewById(R.id.info);
        infoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                isPaused = true;

                Intent I = new Intent(MainActivity15.this, DetailActivityClases.class);
                I.putExtra("titulo", mTituloDetalle);
                I.putExtra("desc", mDescripcionDetalle);
                I.putExtra("gif", mGifDetalle);
                I.putExtra("video", mVideoDetalle);
                startActivity(I);


            }
        });

        // Poner iconos del ejercicio
        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        ejercicio15.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "40"; //WORK TIME

        // 40 seconds gives a first timer of 40000 ms.
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        final ImageView Cont = (ImageView) findViewById(R.id.continuar);
        Cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the timer is not paused it is still running, so starting another would run
                // two timers at once.
                if (!isPaused || timeRemaining == 0) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer may not have seen the pause flag on a tick yet, so it is cancelled
                // explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last remaining time saved by a running tick, not from the full
                // duration. If no tick has run yet, timeRemaining is 0 and continue does nothing.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress still uses the full duration, so a resumed timer continues
                            // from the same fraction rather than restarting the bar at full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is on unless the voz preference has been set to false.
                if(sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(item);
                }
            }
        });

        // Pause button
        final ImageView Pause = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag; the running timer cancels itself on its next tick, within about
        // 100 ms, and timeRemaining keeps the previous tick's value.
        Pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(item);
                }
                isPaused = true;
            }
        });

        // Interno Pausa
        ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer stops on its next tick, then replaces this screen with
        // Pause_15 without a transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(item + ejercicioName);
                }

                Intent I = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(I);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // There is no forward arrow on this exercise, so the right control is hidden.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);

        // Cerrar entrenamiento
        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Asks for confirmation instead of leaving directly, and pauses the countdown while the
        // dialog is up.
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir la aplicación
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown, then offers a plain-text Play Store link to the app through the
        // system share chooser.
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appName = "com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appName);

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and drains from the opposite end to its default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are set, which is fine because they only use it when
        // clicked.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // 40 seconds times 1000 gives 40000 ms, ticking every 100 ms.
        long millisInFuture = (duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // ms / (duration * 10) maps the remaining time onto 100 down to 0: 40000 / 400
                    // = 100 at the start, 20000 / 400 = 50 halfway; the text shows whole seconds,
                    // so 39999 ms displays 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or leave must not play the end cues.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Reloads an ad each time one is closed, so the next show has a fresh one.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // The first load starts here, so an ad can be ready by the time Salir is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif animates only while the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same confirm dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an unpaused, uncanceled timer's onFinish.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // Resetting to 0 makes the continue button do nothing once the exercise has ended.
        timeRemaining = 0;
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // The whistle (pito) and voice (voz) cues each play unless their preference has been set
        // to false.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String item = getResources().getString(R.string.end);
            ttsManager.initQueue(item);
        }

    }

    /**
     * Called once at start and again after each close, so mInterstitialAd is loading or loaded for
     * the Salir button.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the bottom banner once during onCreate; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {

            }

        });

    }

    @Override
    public void onResume() {

        super.onResume();

        // The banner is paused and resumed with the activity lifecycle.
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
        // Cancelling here stops further ticks and onFinish from reaching this activity's views
        // after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Confirm dialog for leaving the exercise; constructing it builds and shows the dialog at
     * once, so callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 gives the dialog window a transparent background, so only the
            // layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarCuadro = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the Continuar button both only dismiss; the countdown stays
            // paused until the continue button is pressed.
            cerrarCuadro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens Clase5Nivel2Entreno11, shows the interstitial, then marks the countdown
            // canceled and closes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class);
                    startActivity(intent);
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar: cerrar el cuadro de diálogo
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
