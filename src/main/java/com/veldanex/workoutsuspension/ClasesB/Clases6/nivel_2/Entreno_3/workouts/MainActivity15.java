/*
 * Runs one timed exercise screen. It shows a GIF loaded from assets and starts a 20-second
 * countdown as soon as the screen is created. The countdown updates a seconds label and a mirrored
 * progress bar every 100 ms. Pause, resume, leave and close actions share the isPaused and
 * isCanceled flags and the last remaining time, timeRemaining, which each timer reads through its
 * callbacks. When the countdown ends, a whistle and a spoken "end" play if the preferences allow
 * them. The close dialog returns to the Clase6Nivel2Entreno3 screen and shows an interstitial ad,
 * and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each timer tick checks isPaused and isCanceled and cancels its own timer when either is set, so
 * setting a flag is how every button stops the countdown.
 */
public class MainActivity15 extends AppCompatActivity {

    private int duration;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that was not paused. It is 0 before the first
     * tick and after the countdown finishes, and in both cases the continue button does nothing.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttoninfo = findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog's constructor shows it; pausing here means the countdown resumes
                // only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno3 dialogInfo = new DialogInfoClases6Nivel2Entreno3(MainActivity15.this);
            }
        });

        // The title and the description both read the same string resource.
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        TextView textView8 = findViewById(R.id.titulo);
        textView8.setText(ejercicioName);

        ImageView imageView8 = findViewById(R.id.image);
        imageView8.setImageResource(R.drawable.clases_b_06);

        /* Carga del gif animado desde assets. */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the IOException is swallowed and the screen runs without
        // an animation.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Nothing
        }

        // The anonymous listener below captures these final copies of the exercise fields.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        ImageView ej1 = findViewById(R.id.ejer8);
        ej1.setImageResource(R.drawable.ic_tool_8);

        /*Duración fija del ejercicio en segundos*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
        // The duration is fixed at 20 seconds and is not read from the preferences loaded above.
        String def = "20";
        duration = Integer.parseInt(def);

        /*Banner de anuncios en la parte inferior de la pantalla*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming needs both a pause and some time left. A pause pressed before the first
                // tick, or after the end, leaves timeRemaining at 0 and the press is ignored.
                if (!isPaused || timeRemaining == 0) return;
                // mostrar GIF
                gifImageView.startAnimation();

                /*usuario pulsó continuar*/
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value stored by onTick, so the new timer starts where the
                // paused one stopped.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a fresh timer; a timer from an earlier press stops only once
                // one of its own ticks sees a pause or cancel flag.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration*10 (200 ms) gives 100 at the start and
                            // 0 at the end; for example, 15000 ms left gives 75.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Without this check, a timer that reaches zero after a pause or leave
                        // would still whistle and announce the end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // decir: continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice preference defaults to on when it has never been set.
                    String announcement = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(announcement);
                }
            }
        });

        final ImageView bttonStop = findViewById(R.id.pausa);
        bttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*usuario pulsó parar y se para gif*/
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String announcement = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(announcement);
                }
                // This only raises the flag; the running timer cancels itself on its next tick,
                // within about 100 ms, and timeRemaining keeps the value from the last tick that
                // was not paused.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the current timer cancel itself and skip onFinish, so
                // nothing is announced after this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String announcement = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The pause text and the exercise name are joined with no separator.
                    ttsManager.initQueue(announcement + name);
                }

                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactiva la transición fade in fade out
                // Finishing removes this screen, so going back from Pause_15 does not return to
                // the same countdown.
                finish();

            }
        });

        ImageView buttonSkip = findViewById(R.id.right);
        // The skip button is hidden, so the exercise cannot be skipped from this screen.
        buttonSkip.setVisibility(View.GONE);

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing alongside the dialog means that choosing continue in the dialog only
                // dismisses it, and the timer stays stopped until the continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, link);
                // Shares the store link as plain text through the system chooser, after pausing
                // the countdown.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so the falling progress value empties it
        // from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created here, before any click can run, because the voice prompts in
        // every listener use it.
        ttsManager.init(MainActivity15.this);

        // 20 * 1000 gives a 20000 ms countdown with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        // Iniciar automaticamente al entrar
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Reloading after each close keeps an ad request pending for the next exit through
                // the dialog.
                requestNewInterstitial();

            }

        });

        // Starts the first interstitial load so that an ad can be ready before the user leaves.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. Instead it opens the close dialog and pauses, so the screen is
        // left only through the dialog or the left button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end handler for both timers. Setting timeRemaining to 0 blocks the continue button,
     * and the whistle and voice follow the "pito" and "voz" preferences, both on by default.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String announcement = getResources().getString(R.string.end);
            ttsManager.initQueue(announcement);
        }
    }

    /**
     * The constructor builds and shows the dialog at once; callers keep no reference, and the
     * dialog handles its own buttons.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog and leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            /*Boton CERRAR*/
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            /*Boton SALIR*/
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            /*Boton CONTINUAR*/
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            /*Se asigna una acción a cada uno de los botones del diálogo de cerrar rutina*/

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this task's activities before the routine screen
                    // starts, so back from there does not lead here.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
                    mInterstitialAd.show();
                    // Setting the cancel flag makes any timer still running cancel itself on its
                    // next tick and skip the end announcement.
                    isCanceled = true;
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

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // The empty callbacks make the banner take no action on load or close.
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
        // The null checks guard the lifecycle calls in case the banner view was not found.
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
        // Cancelling here stops ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes; every call loads a new
     * ad with the test device added.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
