/*
 * Runs one timed step of a suspension workout: it shows the exercise title, a looping GIF read
 * from the app assets and a 40-second countdown whose seconds label and progress bar update every
 * 100 ms. Pause, info, detail, share, close and the back key stop the GIF and set isPaused; the
 * running timer sees that flag on its next tick and cancels itself, and the continue button builds
 * a new timer from timeRemaining. When the countdown reaches zero it can play a whistle and a
 * spoken message, depending on the "pito" and "voz" preferences. The left arrow goes to Pause_15
 * and finishes this activity, while the close dialog's exit button restarts at
 * Clase5Nivel2Entreno12 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate, shown in the title and passed to DetailActivityClases
     * when the info row is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Step length in seconds; timers use duration * 1000 ms, and the progress formula divides by
     * duration * 10.
     */
    private int duration;
    /**
     * Set by every control that interrupts the step; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the step is left for good (left arrow or exit), so neither a pending tick nor
     * onFinish updates the screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; 0 before the first tick and
     * after the countdown ends, and continue refuses to start while it is 0.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to both the banner and the interstitial ad requests through addTestDevice.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Banner ad at the bottom of the screen
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Forzar la orientación a retrato
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the exercise info dialog pauses the step; the timer stops on its next tick and
        // only the continue button restarts it.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Parar el gif de animacion
                gifImageView.stopAnimation();
                // Cambiar el estado de isPaused a true
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(MainActivity15.this);
            }
        });

        // Exercise data for this step
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset file name, opened below and also passed as the "gif" extra to the detail screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        // Set ejercicio data in UI
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);
        AssetManager assetManager = getAssets();
        InputStream inputStreamm;

        // The whole GIF is read into a byte array before the view animates it; if the asset cannot
        // be opened or read, the IOException is ignored and setup goes on without an animation.
        try {
            inputStreamm = assetManager.open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStreamm);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies let the anonymous listener below capture the exercise values as they
        // are at setup time.
        final LinearLayout button = (LinearLayout)findViewById(R.id.info);
        final String titu = ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Parar el gif de animacion
                gifImageView.stopAnimation();
                // Returning from the detail screen does not resume the countdown: onStart restarts
                // the GIF, but isPaused stays true until continue is pressed.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                // Pasar los datos del ejercicio a la nueva actividad
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 40 seconds for this step.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageButtonContinuar = findViewById(R.id.continuar);
        imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the step is paused and a tick has recorded time
                // left, so a second press while running, or a press after the end, is ignored.
                if (!isPaused || timeRemaining == 0) return;
                //Reanudar el gif de animacion
                gifImageView.startAnimation();
                // Volver a iniciar el contador de tiempo
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled so two timers never update the label and progress bar
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last remaining time recorded by a tick, not from the full
                // duration. If no tick has run yet, timeRemaining is still 0 and continue does
                // nothing.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A timer cancels itself on its next tick once isPaused or isCanceled is
                        // set. That is why pausing and leaving only flip these flags.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the step: millis / (duration * 10)
                            // equals millis * 100 / (duration * 1000); for 30,000 ms left of 40 s
                            // this gives 30000 / 400 = 75, and the bar falls to 0 as time runs
                            // out.
                            int percentComplete = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentComplete);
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
                // Mensaje de voz
                if (sharedPref.getBoolean("voz",  true)) {
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }
            }
        });

        // Find the ImageView that will be used to pause the workout
        ImageView imageButtonPausa = findViewById(R.id.pausa);
        // Pausing keeps timeRemaining at its last ticked value, which is where continue restarts
        // from.
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Parar el gif de animacion
                gifImageView.stopAnimation();
                // Mensaje de voz
                if (sharedPref.getBoolean("voz",  true)) {
                    String text4 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text4);
                }
                // Cambiar el estado de isPaused a true en tu botón "pausa"
                isPaused = true;
            }
        });

        // Sets both flags so the running timer cancels on its next tick and onFinish does nothing
        // after this activity has moved to the pause screen.
        ImageView imageButtonleft = findViewById(R.id.left);
        imageButtonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cambiar el estado de isPaused a true
                isPaused = true;
                isCanceled = true;
                // Mensaje de voz
                if (sharedPref.getBoolean("voz",  true)) {
                    String text5 = getResources().getString(R.string.pausa);
                    String text6 = ejercicioName;
                    String result = text5 + text6;
                    ttsManager.initQueue(result);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Passing 0 for both animations shows Pause_15 without a transition.
                overridePendingTransition(0, 0);
                MainActivity15.this.finish();
            }
        });

        ImageView imageButtonright = findViewById(R.id.right);
        // The forward arrow is hidden on this step, so no next step can be opened from here.
        imageButtonright.setVisibility(View.GONE);

        ImageView imageButtonback = findViewById(R.id.buttonClose);

        imageButtonback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation through a dialog; meanwhile the step stays paused,
                // and dismissing the dialog does not resume it.
                new DialogCerrarRutina(MainActivity15.this);
                //Parar el gif de animacion
                gifImageView.stopAnimation();
                // Cambiar el estado de isPaused a true
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Parar el gif de animacion
                gifImageView.stopAnimation();
                // Cambiar el estado de isPaused a true
                isPaused = true;

                // Crear un intento con una acción de envío y el texto que se compartirá
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed plain-text store link through the system chooser; the step stays
                // paused afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                sendIntent.setType("text/plain");

                // Iniciar el menú de selección de aplicaciones para compartir el texto
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Set up progress bar and timer
        progressBar = findViewById(R.id.progressBar);
        // Set progress bar rotation to 180 degrees
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created in onCreate after the listeners are set but before any click
        // can be handled, and the voice cues in those listeners use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentComplete = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentComplete);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A countdown that ends while paused or cancelled does not finish the step, so the
                // end whistle and voice only happen after an uninterrupted run.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded once here and loaded again after each close, so the exit
        // button in the close dialog can show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Cargar el primer intersticial.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, even while the countdown
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back key opens the close confirmation instead of leaving, and pauses the step like
        // the close button.
        new DialogCerrarRutina(MainActivity15.this);
        //Parar el gif de animacion
        gifImageView.stopAnimation();
        // Cambiar el estado de isPaused a true
        isPaused = true;
    }

    /**
     * Resetting timeRemaining to 0 makes the continue button ignore presses after the step has
     * ended.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Whistle sound defaults to on when the "pito" preference is unset.
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir sonido de silbato
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }

    }

    private void setUpBottomBanner() {
        // Banner requests use the same test device id as the interstitial.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // Cancelling here stops ticks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the close confirmation entirely in its constructor; callers create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView  buttonCerrar = (ImageView)dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById (R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's activities, opens the plan screen and shows the
                    // interstitial; isCanceled stops any tick still pending on this activity's
                    // timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));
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
}
