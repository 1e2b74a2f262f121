/*
 * Runs one timed exercise in a workout sequence: it shows the exercise GIF from assets, counts
 * down 35 seconds on a text view and progress bar, then whistles and/or speaks and opens Pause_4.
 * The flags isPaused and isCanceled are shared by every button and by both countdown timers. A
 * tick that sees either flag calls cancel() on its timer, and onFinish ignores the finish while
 * either flag is set. The continue button builds a new timer from timeRemaining. Left and right
 * jump to Pause_3 or Pause_4, and the close dialog returns to the plan screen while showing an
 * interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    //cuenta atras
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It sets the starting milliseconds and is also the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration ;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * True while the countdown should be frozen. Every pausing action sets it, and only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a running timer stops and cannot navigate from
     * onFinish. Continue resets it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue restarts from this value. It stays 0
     * until the first tick stores one, so a pause before that resumes with a zero-length timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo =  findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses. Nothing here resumes, so the user must press
        // continue afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // The next exercise's name is what gets spoken when the countdown ends or the right button
        // is pressed.
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView imagenPreview = findViewById(R.id.image);
        imagenPreview.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF bytes are read whole from the assets folder. If opening fails, the empty
            // catch leaves the view without an image, and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {}

        // Final local copies are what the detail-screen listener below captures and passes as
        // intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagenPreviews3 = findViewById(R.id.ejer3);
        imagenPreviews3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout cuadroInfo = findViewById(R.id.info);
        cuadroInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //cuenta atras
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView contBtn = findViewById(R.id.continuar);
        contBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something paused the countdown first, so a second
                // live timer cannot be started while one is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeInMilliseconds = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never write to
                // the same views or to timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration*10 gives the remaining share on a 0–100
                            // scale. For example, 17500 / 350 = 50 and 35000 / 350 = 100.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // Cancela la cuenta regresiva actual al cancelar el CountDownTimer.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or a screen change must not
                        // trigger the transition to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference defaults to true when it has never been set.
                boolean valVoz = sharedPref.getBoolean("voz", true);
                if (valVoz == true) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        // Pause does not touch the timer directly. Setting the flag makes the running timer cancel
        // itself on its next tick, about 100 ms later at most.
        final ImageView stopBtn = findViewById(R.id.pausa);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean valVoz = sharedPref.getBoolean("voz", true);
                if (valVoz == true) {
                    String pauseMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseMsg);
                }
                isPaused = true;
            }
        });

        ImageView leftTimeBtn = findViewById(R.id.left);
        leftTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither updates the views
                // nor fires onCountdownFinish after this screen is replaced.
                isPaused = true;
                isCanceled = true;
                boolean valVoz = sharedPref.getBoolean("voz", true);
                if (valVoz == true) {
                    String pauseMsgs = getResources().getString(R.string.pausa);
                    String ejercicioNames = ejercicioName;
                    ttsManager.initQueue(pauseMsgs + ejercicioNames);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the pause screen instant.
                // Calling finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightTimeBtn = findViewById(R.id.right);
        rightTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean valVoz = sharedPref.getBoolean("voz", true);
                if (valVoz == true) {
                    String pauseMsgs = getResources().getString(R.string.pausa);
                    String ejercicioNames = ejercicioNext;
                    ttsManager.initQueue(pauseMsgs + ejercicioNames);
                }
                // Skipping forward goes to the same screen that a finished countdown opens.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView stopButton = findViewById(R.id.buttonClose);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog decides whether to leave. Here the screen just pauses and waits.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, which stays paused after returning until continue
                // is pressed.
                isPaused = true;
                String playstore = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, playstore);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its filled part shrinks from the opposite side
        // as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        //sonido
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final int timeInMilliseconds = duration * 1000;
        // The ticks arrive every 100 ms, and the text shows whole seconds left: 34999 / 1000
        // displays as 34.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Cancela la cuenta regresiva actual al cancelar el CountDownTimer.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


       // instalcion interstitial
       mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After the interstitial is closed, a fresh ad is requested, so a later exit still has one
        // to show.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    //cuando inicia
    @Override
    protected void onStart() {
        super.onStart();
        // Restarting the animation does not clear isPaused, so a paused countdown stays paused
        // when the screen returns.
        gifImageView.startAnimation();
    }

    //cuando se cierra
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Super is never called, so back never closes the screen directly. It opens the exit
        // dialog and pauses instead.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is cleared explicitly because the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // The whistle and voice preferences are read separately, and both default to true, so
        // either cue can be turned off on its own.
        boolean valPito = sharedPref.getBoolean("pito", true);
        if (valPito == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean valVoz = sharedPref.getBoolean("voz", true);
        if (valVoz == true) {
            String pauseMsgs = getResources().getString(R.string.pausa);
            String ejercicioNexts = ejercicioNext;
            // The spoken text joins the pause phrase and the next exercise name with no separator
            // added.
            ttsManager.initQueue(pauseMsgs + ejercicioNexts);
        }
        // Iniciar la siguiente actividad al finalizar la cuenta atrás.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //creaos el leyout con la clase DialogCerrarRutina privada
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //botones del layout
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and continue only dismiss the dialog. The countdown stays paused
            // until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the plan screen and shows the interstitial. It sets isCanceled
                    // so the paused timer cannot fire onCountdownFinish, then finishes this
                    // screen.
                    startActivity(new Intent(
                            getApplicationContext(),
                            Clase5Nivel1Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device. Its
     * listener callbacks are empty.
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed in step with this screen's lifecycle.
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
        // The timer is cancelled on destroy so that no tick or finish callback reaches views or
        // starts screens after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both for the first interstitial load and for reloading after each close. It builds the
     * same test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
