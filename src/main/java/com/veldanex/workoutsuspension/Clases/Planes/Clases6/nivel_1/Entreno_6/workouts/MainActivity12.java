/*
 * Runs one timed exercise of a workout: it shows the exercise title and an animated GIF read from
 * the app assets, then counts down 35 seconds with a 100 ms timer that updates a text label and a
 * reversed progress bar. Control runs through two shared flags, isPaused and isCanceled: buttons
 * set them, the running timer cancels itself on its next tick, and Continue builds a new timer
 * from timeRemaining. Whether spoken cues through TTSManager and a whistle play depends on the
 * "voz" and "pito" preferences. When the countdown ends, or the user skips, the activity opens a
 * pause screen and finishes, and a close dialog can leave the routine instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Registered as a test device in both ad requests built below, the bottom banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName, ejercicioDesc, ejercicioGif,  ejercicioVideo, ejercicioNext;

    /**
     * Both the lifecycle callbacks and every button handler start or stop this view's animation,
     * but it stays separate from the countdown.
     */
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; it is set once in onCreate and also scales the progress value in
     * both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True while the exercise is held by pause, info, detail, share or the close dialog; Continue
     * clears it and only Continue restarts the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving, by the left and right buttons or the dialog's exit button,
     * so no timer can still finish into a pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; Continue restarts from this
     * value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /* Clases info dialog */
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Holds the exercise and opens the info dialog with this activity as its context.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(MainActivity12.this);
            }
        });

        //variables ejercicio
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z28);

        //imagen main
        ImageView imageHeader = findViewById(R.id.image);
        imageHeader.setImageResource(R.drawable.clases_06);

        //recursos clase
        TextView tituloClase = findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before passing it to the view; if the asset
            // cannot be opened, the exercise runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the detail listener captures; they hold the values assigned just
        // above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        /* Ejercicio detail */
        final LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Tapping the info row holds the countdown and opens the detail screen with the title,
        // description, GIF file name and video id as extras.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to the int 35, so the first timer runs 35,000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* Continuar */
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns unless the exercise is held, so a tap during a running countdown has no
                // effect.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the seconds field, so the new timer runs only the remaining
                // milliseconds, while the progress below still divides by the full 35 s field.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer before replacing the reference, so an old instance
                    // cannot tick alongside the new one.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer cancels itself on the next 100 ms tick once either flag is set.
                        // Setting isPaused or isCanceled is therefore how pause and exit stop a
                        // running countdown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration * 10 = 350 for 35 s, so the value runs from 100
                            // at 35,000 ms down to 0; at 17,500 ms it is 50.
                            int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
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
                // With "voz" unset the default is true, so the spoken cue plays unless the user
                // turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sntext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sntext);
                }
            }
        });

        /* Pausa */
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer stops itself on its next tick and
                // timeRemaining keeps the last value it showed.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sntext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sntext);
                }
                isPaused = true;
            }
        });

        /* Left */
        ImageView regresar = findViewById(R.id.left);
        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the current timer cancels itself and its
                // onFinish returns without a second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sntext = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(sntext + ejer);
                }
                // Going back leads to Pause_12, while going forward and normal completion both
                // lead to Pause_13.
                Intent pauseIntent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(pauseIntent);
                // Passing 0, 0 removes the transition animation, so the pause screen replaces this
                // one with no visible animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Right */
        ImageView adelantar = findViewById(R.id.right);
        adelantar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sntext = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(sntext + ejer);
                }
                Intent pauseIntent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Cerrar rutina */
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog shows it at once; the exercise is held while it is open.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Share */
        ImageView share_button = findViewById(R.id.buttonShare);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing holds the exercise and opens the system chooser for a plain-text
                // message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress value shrink from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The click handlers above use ttsManager; it is assigned here, before onCreate returns,
        // so every click sees an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Milliseconds for the timer, e.g. 35 × 1000 = 35,000, with a tick every 100 ms.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 12,900 ms displays "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was held or cancelled must not navigate; only an uninterrupted
                // countdown reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Initialize AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible again; the countdown keeps its
        // own paused or running state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /* Cerrar activity */
    @Override
    public void onBackPressed() {
            // Back opens the close dialog and holds the exercise instead of leaving the screen
            // directly.
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: whistle, spoken name of the next exercise, then the
     * same move to Pause_13 as the right button.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small non-zero value before the timer
        // ends.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sntext = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(sntext + ejer);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request that registers the test device; its listener callbacks do
     * nothing.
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
            @Override public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner; the null checks cover calls made before the
     * banner reference is set.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelling here keeps the timer from calling onTick or onFinish after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request with the test device registered, used both at start and after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the close dialog from its constructor; the object itself is not kept, only
     * the dialog and its listeners live on.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it, and the exercise stays held
            // until Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; isPaused stays true, so the user must press the resume
                    // control to restart the countdown.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plan screen for this workout and calls show on the interstitial
                    // before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class);
                    startActivity(intent);

                    mInterstitialAd.show();

                    // Makes any timer still running cancel itself on its next tick instead of
                    // finishing into a pause screen. The dialog is then dismissed and this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Like the X, this only closes the dialog and leaves the countdown held.
                        dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
