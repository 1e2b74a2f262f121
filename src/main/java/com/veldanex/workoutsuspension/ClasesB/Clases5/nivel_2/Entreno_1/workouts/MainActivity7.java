/*
 * Runs one timed suspension-training exercise screen: it shows the exercise's GIF, title and
 * image, counts down 40 seconds on a text label and progress bar, and at zero plays a whistle,
 * speaks the next exercise and opens Pause_8. The fields isPaused, isCanceled and timeRemaining
 * are shared by the countdown callbacks and every button listener. Pausing only sets a flag, and
 * the next tick cancels the timer. The continue button rebuilds a timer from the last recorded
 * remaining time. Leaving by the left/right arrows or the exit dialog sets isCanceled so a late
 * finish callback does not open the next screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; the name, description, GIF asset and video id are also
     * passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Spoken as part of the announcement whenever this screen hands over to Pause_8.
     */
    String ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise length in seconds; the progress formula and the initial timer length both derive
     * from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Set by every control that should stop the countdown; the timer callbacks check it on each
     * tick rather than being cancelled directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so onFinish must not call onCountdownFinish and open a
     * second screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imgclase = (ImageView) findViewById(R.id.buttonInfoClases);
        imgclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the GIF and the countdown, which stays paused
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno1 cdd_c = new DialogInfoClases5Nivel2Entreno1(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView imgClase = (ImageView) findViewById(R.id.image);
        imgClase.setImageResource(R.drawable.clases_b_05);

        TextView tittle = (TextView) findViewById(R.id.titulo);
        tittle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be
            // opened, the GIF stays empty and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the exercise detail screen with the name, description, GIF and video id as
                // extras; this screen is not finished, so returning lands here still paused.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40, so totalTime below is 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView botontiempo = (ImageView)findViewById(R.id.continuar);
        botontiempo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resuming only makes sense after a pause; otherwise a second timer would run
                // beside the live one.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Snapshot of the field taken before the new timer overwrites it from its own
                // ticks.
                long timeRemaining = MainActivity7.this.timeRemaining;
                // The old timer may still be registered if no tick ran after the pause, so it is
                // cancelled before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: with duration 40, 30000 ms left
                            // gives 30000 / 400 = 75.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Qualified with MainActivity7.this because the local timeRemaining
                            // above shadows the field.
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Reached on the first tick after pausing or cancelling; the timer is
                            // stopped here and only the continue button creates a new one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the transition if the timer ran out while paused or after the
                        // screen was left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts are on unless the "voz" preference is false; every announcement in
                // this class checks it.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech3);
                }
            }

        });

        ImageView botontiempo2 = (ImageView)findViewById(R.id.pausa);
        botontiempo2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The pause button only sets the flag; the running timer stops itself on its next
                // tick, about 100 ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech3);
                }
                isPaused = true;
            }

        });

        ImageView lastclass = (ImageView)findViewById(R.id.left);
        lastclass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are set so neither a pending tick nor a pending finish acts on this
                // screen while it hands over to Pause_7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech2 = getResources().getString(R.string.pausa);
                    String textToSpeech3 = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's name.
                    ttsManager.initQueue(textToSpeech2 + textToSpeech3);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                MainActivity7.this.startActivity(intent);
                // A zero transition makes the switch to the pause screen look immediate.
                overridePendingTransition(0,0);

                // Finishing removes this exercise screen from the back stack, so the pause screen
                // does not return here by back navigation.
                finish();

            }

        });

        ImageView nextclass = (ImageView)findViewById(R.id.right);
        nextclass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it moves forward to Pause_8 and announces the next
                // exercise, matching what happens when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech2 = getResources().getString(R.string.pausa);
                    String textToSpeech3 = ejercicioNext;
                    ttsManager.initQueue(textToSpeech2 + textToSpeech3);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                MainActivity7.this.startActivity(intent);
                overridePendingTransition(0,0);

                finish();

            }

        });

        ImageView atras = (ImageView)findViewById(R.id.buttonClose);
        atras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the reference is not
                // needed after that.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is open.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }

        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the draining bar runs in the opposite direction from the default
        // layout.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the button listeners are set up but before any of them can run, because
        // clicks are handled only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int totalTime = duration * 1000;
        // Ticks every 100 ms; with 40000 ms total the bar starts at 40000 / 400 = 100 and the
        // label at 40.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the total duration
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

        // The interstitial is loaded now so it can be shown when the user leaves via the exit
        // dialog; closing it triggers a reload through the listener.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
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
    protected void onStart ()
    {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop ()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the exercise and asks for confirmation through
        // the exit dialog.
        DialogCerrarRutina cdd=new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * whistle if the "pito" preference allows, announces the next exercise, then replaces this
     * screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeech2 = getResources().getString(R.string.pausa);
            String textToSpeech3 = ejercicioNext;
            ttsManager.initQueue(textToSpeech2 + textToSpeech3);
        }
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Confirmation dialog for leaving the routine. Its close and continue buttons only dismiss it,
     * so the exercise stays paused until the continue control on the screen is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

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
                    // Closes this activity and the ones below it in the same task, then opens the
                    // routine overview.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
                    mInterstitialAd.show();

                    // Keeps any timer that finishes during the exit from calling onCountdownFinish
                    // and opening Pause_8.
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
        // The banner request registers DEVICE_ID as a test device, the same as the interstitial
        // requests.
        final AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(builder.build());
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
        // Stops the countdown so its callbacks do not update views or start Pause_8 after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a fresh interstitial; called once at start-up and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        final AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        mInterstitialAd.loadAd(builder.build());
    }
}
