/*
 * Runs one exercise screen of a timed workout. It shows the exercise name, an image and a GIF from
 * assets, and counts down 40 seconds, updating a number and a progress bar every 100 ms. Every
 * control shares the isPaused and isCanceled flags: setting either makes the running timer cancel
 * itself on its next tick, and Continue builds a fresh timer from the saved timeRemaining. At
 * zero, the whistle and spoken cue follow the "pito" and "voz" preferences. The screen can move on
 * to Pause_15 or exit through a confirm dialog, and it keeps a banner and an interstitial ad
 * loaded.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Used as the test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds; the progress divisor is derived from it as well as the
     * timer length.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by pause, info, details, share, close and back. A running timer checks it on each tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen. Like isPaused, it makes ticks cancel the timer, and it keeps
     * onFinish from running the end cues.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. It stays 0 until the first
     * tick and is reset to 0 when the countdown ends.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog also pauses the countdown, so the timer stops within 100 ms and
        // timeRemaining keeps its last ticked value.
        ImageView helpdialog = (ImageView) findViewById(R.id.buttonInfoClases);
        helpdialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno12 dialog = new DialogInfoClases5Nivel1Entreno12(MainActivity15.this);
            }
        });

        ////////////////////////////////// EJERCICIO /////////////////////////////////

        // Nombre ejercicio
        ejercicioName = getResources().getString(R.string.z75);
        // Descripción ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // GIF ejercicio
        ejercicioGif = "z75.gif";
        // ID Video
        ejercicioVideo = "sFNgGBd9M7w";

        // Título
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Imagen Anillas
        ImageView image_anillas = (ImageView) findViewById(R.id.image);
        image_anillas.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Cargar GIF
        try {
            // The whole GIF file is read into memory before the view animates it. If the asset
            // fails to open or read, the IOException is swallowed and the screen shows no
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These values are copied into final locals so the details click listener captures the
        // strings as they are set here.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Detalles
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                // Intent a Detalle
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Imagen Ejercicio
        ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

        // The duration is fixed at 40 seconds. Parsing the string gives 40, so the timer runs
        // 40000 ms.
        String durationSetting = "40";
        duration = Integer.parseInt(durationSetting);

        ///////////////////////////////// BOTÓN CONTINUAR ////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the screen was paused before the first tick, timeRemaining is still 0, so
                // Continue does nothing. After the countdown ends it is also 0, so Continue cannot
                // restart it.
                if (!isPaused || timeRemaining == 0) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming builds a new timer from timeRemaining instead of restarting the old
                // one, because the previous timer has cancelled itself. Continue does nothing
                // unless the countdown is paused and has time left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor comes from the full duration, not from the resumed
                            // length, so the bar continues from where it stopped. For example,
                            // 20000 ms left gives 20000 / 400 = 50.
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
                };
                countDownTimer.start();

                // The spoken cue defaults to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ////////////////////////////////// BOTÓN PAUSA /////////////////////////////////
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only sets the flag. The timer keeps running until its next tick sees the
                // flag and cancels itself, at most 100 ms later.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });

        //////////////////// BOTÓN SIGUIENTE EJERCICIO (OCULTAR EN LA ÚLTIMA ACTIVIDAD) ///////////////////
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so any tick still queued cancels the timer
                // instead of updating views or running the end cues.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    final String newText = ejercicioName;
                    // The prefix string and the exercise name are joined with no separator added,
                    // so any spacing must come from the prefix resource.
                    String combinedText = text1 + newText;
                    ttsManager.initQueue(combinedText);
                }
                // The transition is disabled and this activity finishes, so the rest screen
                // replaces it and Back does not return here.
                Intent intent15 = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent15);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);

        ////////////////////////////////// BOTÓN ATRÁS /////////////////////////////////

        // Close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The confirm dialog shows itself in its constructor. The countdown pauses whether
                // the user later exits or continues.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ////////////////////////////////// COMPARTIR /////////////////////////////////

        // Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Sharing pauses the countdown first, so the timer is stopped while the chooser is
                // in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking progress drain from the opposite end.
        progressBar.setRotation(180);
        // TextView
        textView = findViewById(R.id.timer);

        // Initialize TTSManager
        ttsManager = new TTSManager();
        // The TTS manager is created here, after the listeners that use it are registered. This
        // works because clicks can only arrive once onCreate has returned.
        ttsManager.init(MainActivity15.this);

        // The first run uses the full 40000 ms with 100 ms ticks. Displayed seconds are truncated,
        // so 39950 ms shows 39.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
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
        };
        countDownTimer.start();

        // The interstitial is bound to the application context rather than the activity.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {

                // A new ad is requested each time one closes, so a loaded ad is ready for the next
                // exit.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility. It starts whenever the screen becomes visible and
        // stops when it is no longer visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. It opens the same confirm dialog as the close button
        // and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Create dialog to end workout
    private class DialogCerrarRutina {
        /**
         * The dialog is built, wired and shown entirely inside this constructor. It is cancelable,
         * and two of its three buttons only dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Every activity in this task is finished, then the plan screen is started and
                    // the interstitial is shown. Setting isCanceled makes any later tick cancel
                    // the timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // When the duration has elapsed, execute this code.
    private void onCountdownFinish() {
        // This runs only from onFinish when neither flag is set. Resetting timeRemaining to 0
        // makes Continue ignore later presses.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Like the voice cue, the whistle defaults to on when the "pito" key is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.end);
            ttsManager.initQueue(msg);
        }
    }

    ///////////////////////////// ANUNCIOS ACTIVIDAD //////////////////////////
    private void setUpBottomBanner() {
        // Every banner request is built with the test device added.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

        // The banner is paused and resumed with the activity so it does not keep loading while the
        // screen is hidden.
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
        // The timer is cancelled here so it stops ticking, and its callbacks stop touching views,
        // once the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {

        AdRequest adRequestinter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // This is called once from onCreate and again after each interstitial closes.
        mInterstitialAd.loadAd(adRequestinter);

    }
}
