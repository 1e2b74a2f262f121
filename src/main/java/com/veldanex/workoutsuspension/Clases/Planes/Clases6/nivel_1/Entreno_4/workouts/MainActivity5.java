/*
 * Runs one timed exercise screen of a workout: it shows the exercise's title and animated GIF,
 * counts down 20 seconds on a text label and a progress bar, then moves on to the Pause_6 screen.
 * The countdown is driven by a shared `isPaused`/`isCanceled` flag pair and a `timeRemaining`
 * value. The pause button sets the flag, the running timer cancels itself on its next tick, and
 * the continue button builds a new timer from the saved remaining time. The left and right
 * buttons, the timer's end and the exit dialog all leave this screen by finishing the activity.
 * Banner and interstitial ads are loaded along the way, and spoken cues depend on the "voz"
 * preference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Shown only from the exit dialog; its listener requests a fresh ad after each close so one is
     * ready next time.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Exercise length in seconds, also used as the divisor that scales remaining milliseconds to
     * bar progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every button that pauses or leaves; a live timer checks it on each tick and cancels
     * itself, so pausing takes effect at the next tick rather than instantly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so neither timer callback updates views or starts the
     * finish navigation afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    /**
     * `ejercicioNext` is announced when moving forward (right button or countdown end), while
     * `ejercicioName` is announced when going left.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView icono_info = (findViewById(R.id.buttonInfoClases));
        // Opening the info dialog stops the GIF and pauses the countdown; it resumes only through
        // the continue button.
        icono_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4 (MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView img = (findViewById(R.id.image));
        img.setImageResource(R.drawable.clases_06);

        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = (findViewById(R.id.gifImageView));
        // If the asset can't be read, the exception is swallowed and the view simply shows no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final locals capture the exercise data at this moment for the detail-screen click
        // handler below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView2 = (findViewById(R.id.ejer5));
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout lay = findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens the detail screen with title,
        // description, GIF name and video ID as extras.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Get the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 20, so the first timer runs for 20 000 ms.
        duration = Integer.parseInt("20");

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView bt_continuar = findViewById(R.id.continuar);
        // Resume handler: it only acts when paused, clears both flags, and starts a fresh timer
        // from `timeRemaining`, since a cancelled timer is not restarted.
        bt_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                // Cancels any earlier timer so two timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer( startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // stop the timer once paused or cancelled
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining time onto 0–100: with duration 20 the divisor is 200, so
                        // 20 000 ms gives 100, 10 000 ms gives 50, and 150 ms gives 0.
                        progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Tts sound
                boolean textToSpeachboolean = sharedPref.getBoolean("voz", true);
                if(textToSpeachboolean){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only stops the animation and sets the flag; the timer notices on its next tick, and
        // `timeRemaining` keeps the last ticked value for resuming.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Tts sound
                boolean textToSpeachboolean = sharedPref.getBoolean("voz", true);
                if(textToSpeachboolean){
                    String pause =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Set after the spoken cue is queued; the timer stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView bt_left = findViewById(R.id.left);
        // Left button: stops the countdown for good, announces the current exercise name, and
        // replaces this screen with Pause_5 with no transition animation.
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Tts sound
                boolean textToSpeachboolean = sharedPref.getBoolean("voz", true);
                if(textToSpeachboolean){
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    pause += ejercicio;
                    ttsManager.initQueue(pause);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView bt_right = findViewById(R.id.right);
        // Right button: same as left but announces the next exercise and goes to Pause_6, matching
        // the natural end of the countdown.
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Tts sound
                boolean textToSpeachboolean = sharedPref.getBoolean("voz", true);
                if(textToSpeachboolean){
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    pause += ejercicio;
                    ttsManager.initQueue(pause);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (findViewById(R.id.buttonClose));
        // Close shows the exit dialog and pauses; choosing to stay leaves the countdown paused
        // until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina (MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button_share = findViewById(R.id.buttonShare);
        // Pauses the exercise and offers a store link as plain text through the system share
        // chooser.
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (findViewById(R.id.progressBar));
        // Rotated half a turn so the bar visually drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Click handlers only run after `onCreate` returns, so `ttsManager` is already set when
        // any of them queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 s × 1000 = 20 000 ms, with 100 ms passed as the tick interval.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer( startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // stop the timer once paused or cancelled
                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }
                // Integer division floors the seconds, so 19 999 ms shows "19".
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Guards the finish so a timer ending after pause or exit doesn't navigate away a
                // second time.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Built with the application context and given a listener so that closing an ad triggers
        // loading the next one.
        mInterstitialAd = new InterstitialAd (getApplicationContext());        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial so the exit dialog has one to show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, independent of whether the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't call super, so it never closes the screen directly; it opens the exit
        // dialog and pauses instead.
        new DialogCerrarRutina (MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Natural end of the countdown: it empties the bar, plays the whistle if "pito" is on,
     * announces the next exercise if voice is on, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Sound
        boolean whistle = sharedPref.getBoolean("pito", true);
        if (whistle){
            SoundPool.playWhistle(this.getApplicationContext());
        }
        // Tts sound
        boolean textToSpeachboolean = sharedPref.getBoolean("voz", true);
        if(textToSpeachboolean){
            String pause = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            pause += ejercicio;
            ttsManager.initQueue(pause);
        }
        // Finishing after starting Pause_6 keeps this exercise off the back stack.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Construye el banner
    private void setUpBottomBanner() {
        // Banner request marked with the test device ID; the listener's callbacks do nothing.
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
        // Null checks cover lifecycle calls that could arrive before the banner view was looked
        // up.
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
        // Cancelling here stops ticks from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from `onCreate` and again after each interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog whose constructor builds and shows it; the caller pauses the
     * countdown around it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog informacionRutina = new Dialog(context);
            informacionRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            informacionRutina.setCancelable(true);
            informacionRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            informacionRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) informacionRutina.findViewById(R.id.buttonCerrar);
            Button salir = informacionRutina.findViewById(R.id.buttonSalir);
            Button continuar = informacionRutina.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    informacionRutina.dismiss();
                }
            });
            // Exit goes to the workout's overview screen, shows the interstitial, marks the
            // countdown cancelled so its callbacks stop, and finishes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4 .class));
                    mInterstitialAd.show();
                    // Stop the timers
                    isCanceled = true;
                    informacionRutina.dismiss();
                    finish();
                }
            });
            // Staying only dismisses the dialog; `isPaused` stays true, so the countdown resumes
            // only via the on-screen continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    informacionRutina.dismiss();
                }
            });
            informacionRutina.show();
        }
    }
}
