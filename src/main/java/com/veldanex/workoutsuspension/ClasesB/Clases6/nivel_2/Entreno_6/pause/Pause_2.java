/*
 * Runs a 40-second get-ready countdown before the second exercise of a workout. While it runs, the
 * screen shows the exercise title, a looping GIF, a seconds counter and a progress bar. A
 * CountDownTimer drives the display. The pause, info, detail, share, close and back actions set
 * isPaused instead of stopping the timer directly, and the timer cancels itself on its next tick
 * after saving the remaining milliseconds in timeRemaining, which the continue button uses to
 * build a new timer. A finished countdown or the right arrow leads to MainActivity2, the left
 * arrow to MainActivity1, and the close dialog's exit button to Clase6Nivel2Entreno6 with an
 * interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 40 in onCreate; both timers also use it as the base of
     * the progress percentage.
     */
    private int duration;
    /**
     * Speech helper initialised in onCreate; every spoken cue goes through initQueue and is gated
     * on the voz preference.
     */
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every control that interrupts or leaves the countdown and cleared only by the
     * continue button; the running timer checks it on each tick.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting; each continue replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the two arrows and the dialog's exit button, marking that the screen is being left;
     * continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while no flag was set; continue restarts from
     * this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before showing the info dialog; only the continue
        // button resumes the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(Pause_2.this);
            }
        });
        // ejercicio0Name is spoken when the left arrow moves back; ejercicioName is the title
        // shown here and is spoken on finish and by the right arrow.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be
            // opened, the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView imagenEjer2 = findViewById(R.id.ejer2);
        imagenEjer2.setImageResource(R.drawable.ic_ejercicios);
        imagenEjer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);
        LinearLayout linearLayout = findViewById(R.id.info);
        // Final copies so the anonymous listener can pass the exercise details to
        // DetailActivityClases as extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });
        //Banner bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Holds the pito (whistle) and voz (speech) switches read by the timers and buttons.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "40";
        // Parses to 40, which gives 40,000 ms below.
        duration = Integer.parseInt(duracion);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite end as the progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as an int and then widened to long; 40 gives 40,000 ms, with
        // a tick every 100 ms.
        long durationInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Every button but continue only sets flags, so the timer stops itself on its next
                // tick once a flag is set. With a 100 ms interval that happens within about a tenth
                // of a second. A cancelled timer never reaches onFinish.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12,900 ms left shows as 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (400 for 40 s) maps the remaining time onto 0–100:
                    // 40,000 ms gives 100, 20,000 gives 50 and 399 gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Does nothing if either flag is set, so a paused or departing screen does not
                // move on to the exercise.
                if (isPaused || isCanceled) return;
                // Both cues default to on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String SpeakString = ejercicioName;
                    ttsManager.initQueue(SpeakString);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from the exercise does not return to this countdown.
                finishAffinity();
            }
        }.start();
        //Cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the screen's continue button is tapped.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Continuar
        final ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping it while the timer runs cannot start a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String SpeakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SpeakString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each resume cancels the previous timer and creates a fresh one from the saved
                // remainder.
                long durationInSeconds1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 25,000 ms left, the new timer starts at 25,000 and the bar
                // resumes at 62, because the percentage still divides by the original duration *
                // 10.
                countDownTimer = new CountDownTimer(durationInSeconds1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: the enabled cues, then the handoff to
                    // MainActivity2.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String SpeakString = ejercicioName;
                            ttsManager.initQueue(SpeakString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick and keeps the
                // remainder for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SpeakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SpeakString);
                }
            }
        });
        //previous exercises
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick and its onFinish cannot
                // open MainActivity2 after the screen has moved back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SpeakString = ejercicio0Name;
                    ttsManager.initQueue(SpeakString);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen is removed from the
                // stack.
                finish();
            }
        });
        //next exercise
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flags as the left arrow; this skips the rest of the countdown and goes
                // straight to the exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SpeakString = ejercicioName;
                    ttsManager.initQueue(SpeakString);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one is closed, so the next show has new content to display.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load; the ad is shown only from the close dialog's exit button.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including on return from the
        // detail screen or the share chooser; the countdown stays paused until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Iniciar Interstitial
    private void requestNewInterstitial() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the
        // interstitial; it runs at start and after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_2.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Banner
    private void setUpBottomBanner() {
        // Loads the bottom banner with a request for the same test device.
        final String BANNER_APP_TEST_APP_ID = Pause_2.DEVICE_ID;
        final AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(BANNER_APP_TEST_APP_ID);
        AdRequest ad = builder.build();
        mBottomBanner.loadAd(ad);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner is resumed and paused along with the activity, as the ad view requires.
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
        // Cancels the timer so it cannot tick or finish against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building the object shows the dialog, so callers create it and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as the close and continue buttons do.
            d.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView cerrar = d.findViewById(R.id.buttonCerrar);
            final Button salir = d.findViewById(R.id.buttonSalir);
            final Button continuar = d.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    // Clears this task's activities before starting Clase6Nivel2Entreno6; the
                    // interstitial is then shown, and isCanceled makes any remaining tick stop the
                    // timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
        }
    }
}
