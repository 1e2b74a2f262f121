/*
 * Runs one timed exercise of a workout class. It shows the exercise name and an animated GIF read
 * from the app assets, counts down 40 seconds with a text timer and a progress bar, and then moves
 * on to Pause_11. Pausing works through shared state: controls and dialogs set isPaused, the
 * running CountDownTimer cancels itself on its next tick, and timeRemaining keeps the last ticked
 * value so Continue can start a new timer from it. isCanceled marks a screen that is leaving, so
 * no timer can also call onCountdownFinish. Spoken cues and a whistle follow the "voz" and "pito"
 * preferences, which default to on. A bottom banner ad and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Sent with every ad request from this screen through addTestDevice, both for the banner and
     * for the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, set to 40 in onCreate. Both timers use it for the total
     * time and as part of the progress divisor.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Set by every control that takes the user away from the running exercise (info, pause, close,
     * share, back, left, right) and cleared only by Continue. A running timer checks it on each
     * tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Last millisUntilFinished stored by an unpaused tick. Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Set when the screen is leaving (left, right or the dialog's exit). A timer that is still
     * running then neither updates the views nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager;

    /**
     * The TTS helper is built later, at the end of onCreate. The click handlers that use it can
     * only run after onCreate has returned.
     */
    public MainActivity10() {
        this.ttsManager = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise data is fixed for this screen: name, description, asset GIF name, video id
        // and the name of the next exercise, which is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z61);
        ejercicioDesc = getResources().getString(R.string.Desc_z61);
        ejercicioGif = "z61.gif";
        ejercicioVideo = "KM56YRZ-RJ8";
        ejercicioNext = getResources().getString(R.string.z65);

        ImageView header = findViewById(R.id.image);
        header.setImageResource(R.drawable.clases_02);

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // LOADING GIF IMAGE
        InputStream inputStream = null;
        // If the asset cannot be opened or read, the exception is dropped and the GIF view stays
        // empty. The countdown still starts.
        try {
            inputStream = getAssets().open(ejercicioGif); // gif file name
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies that the anonymous info listener captures for the detail screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgInstr = findViewById(R.id.ejer10);
        // Agregar imagen con código
        imgInstr.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layInfoEjer = findViewById(R.id.info);
        // Opening the details pauses the exercise. The timer stops on its next tick and stays
        // stopped until Continue is pressed after coming back.
        layInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length comes from a fixed string, giving 40 seconds. sharedPref is read
        // later only for the "voz" and "pito" switches.
        String list = "40";
        duration = Integer.parseInt(list);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases2NoEquip(MainActivity10.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the exercise is paused, so a second timer cannot
                // start next to one that is still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer must be cancelled here. With isPaused now false, its next tick
                // would see no flag set, and it would keep running beside the new timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last remaining time saved by the previous timer's ticks. If no
                // tick has run yet, timeRemaining is still 0 and the timer finishes at once,
                // moving on to Pause_11.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example with duration 40: 20000 ms left gives 20000 / 400 =
                            // 50. The value falls from 100 at the start to 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or canceled run ends silently here, so only an uninterrupted
                        // countdown advances to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. Its next onTick sees isPaused and cancels
                // itself, leaving timeRemaining at its last value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String datos = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(datos);
                }

                // Going back leads to Pause_10 and announces the current exercise name. Both flags
                // stop any running timer before this screen finishes.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String datos = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(datos);
                }

                // Going forward leads to the same Pause_11 as a finished countdown, announcing the
                // next exercise.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Escuchador de clic
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Instancia de la clase DialogCerrarRutina
                new DialogCerrarRutina(MainActivity10.this);
                // The dialog is shown first. Whether it is dismissed or not, the exercise then
                // stays paused until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imgShare = findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses the exercise, so the countdown cannot run out while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                // Código para compartir App
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so its filled part shrinks from the
        // opposite end as the progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created only after every listener is set. No click handler that calls initQueue can run
        // before this point.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms in total, ticked every 100 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or a leave is noticed only here, at the next tick. Once either flag is
                // set, the view updates and the timeRemaining update are skipped.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Intersticial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time a shown interstitial is closed, a new one is requested, so one can be ready
        // for the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // End Intersticial Ads
        requestNewInterstitial();
    }

    @Override
        protected void onStart() {
        super.onStart();
        // Also runs on return from the detail screen or the share chooser. Only the GIF restarts;
        // the countdown stays paused until Continue.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses the exercise.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Clears the bar before leaving, since the last tick may have left a small value on it.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String datos = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(datos);
        }


        // The finished exercise always leads to Pause_11. finish() removes this screen from the
        // back stack, and the zero transition avoids an animation between screens.
        startActivity(new Intent(MainActivity10.this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called once from onCreate to load the bottom banner. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new

                                            AdListener() {
                                                @Override
                                                public void onAdLoaded() {
                                                }

                                                @Override
                                                public void onAdClosed() {

                                                }
                                            });
    }

    //MÉTODO PARA CONTROLAR EL AD
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume(); // Anuncio
    }

    //MÉTODO PARA CONTROLAR EL AD
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause(); // Anuncio
    }

    //MÉTODO PARA CONTROLAR EL AD
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a timer that is still running when the screen is destroyed, so it cannot call
        // onCountdownFinish afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy(); // Anuncio
    }

    // Ads Intersticial
    private void requestNewInterstitial() {
        // Builds a fresh request on each call, marked with the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    // End Ads Intersticial

    // Cuadro de diálogo personalizado
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside its constructor, which is why callers create it
         * without keeping the instance.
         */
        private DialogCerrarRutina(Context context) {

            // Instancia del diálogo tipo ventana emergente
            final Dialog dialog = new Dialog(context);

            // Cuadro de diálogo sin título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // La ventana del cuadro de diálogo se puede desestimar tocándola al lado fuera de ella
            dialog.setCancelable(true);

            // Color de fondo del cuadro de diálogo transparente
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            // Asignación del diseño personalizado al cuadro de diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // All three ids must exist in the dialog layout, because each found view gets a
            // listener at once.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Escucha el clic del ImagenButton
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog. The exercise
                    // stays paused until Continue on the main screen.
                    dialog.dismiss();
                }
            });

            // Escucha el clic del botón
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // The countdown is stopped and this screen closes, so back does not return to it.
                @Override
                public void onClick(View v) {
                    // Volver a Clase2Activity
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));

                    // Shown after Clase2Activity is started. The listener set in onCreate requests
                    // another ad once this one is closed.
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Escucha el clic del botón
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Mostrar el cuadro de diálogo
            dialog.show();
        }
    }
}
