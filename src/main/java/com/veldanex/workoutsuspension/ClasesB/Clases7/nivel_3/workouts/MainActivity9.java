/*
 * Runs one timed exercise screen in a circuit. It shows the exercise's animated GIF from assets
 * and counts down 50 seconds with a numeric label and a progress bar. When the count reaches zero
 * it whistles, announces the next exercise by text-to-speech and opens the following rest screen.
 * The pause, continue, previous, next, close and share controls act on two shared flags, isPaused
 * and isCanceled, which the running countdown checks on every tick instead of being stopped from
 * outside. Resuming builds a new timer from timeRemaining, and the close dialog can leave the
 * routine for its level screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It sets the first timer's length and the progress divisor,
     * which keeps the bar on a 0 to 100 scale whatever the value.
     */
    private  int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts or leaves the exercise. A running timer sees it on its
     * next tick and cancels itself. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving through previous, next or the dialog's exit, so that a late tick or
     * onFinish cannot act again. The continue button clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and seeds the timer
     * built by the continue button.
     */
    private  long timeRemaining = 0;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Announced when moving forward, both on the next button and when the countdown ends.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only pauses the exercise. Nothing here restarts the timer when
        // the dialog closes, so the user resumes with the continue button.
        ImageView btn_info = findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases7Nivel3(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejercicioNext = getResources().getString(R.string.trx_01);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If opening or reading the asset throws, the exception is swallowed before setBytes runs,
        // so the view shows no animation and the screen carries on.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies that the click listener below captures, holding the values as set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView imagenEjer9 = (ImageView) findViewById(R.id.ejer9);
        imagenEjer9.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused rather than cancelled, so on returning it waits for the
                // continue button.
                Intent detail = new Intent(MainActivity9.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });


        // Source of the "voz" and "pito" switches, checked before each speech and whistle; both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String strDuration = "50";
        // Fixed at 50, so the first timer runs 50000 ms.
        duration = Integer.parseInt(strDuration);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btn_continuar = findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so a second press cannot start a parallel
                // timer from stale time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may still be alive until its next tick notices the pause, so it is
                // cancelled here to keep a single timer driving the label and bar.
                if (timer != null) {
                    timer.cancel();
                }
                // Crear y comenzar un nuevo CountDownTimer
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: with duration 50 the divisor is
                            // 500, so 32000 ms left gives 64.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);


                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never stops the timer directly; the flag is seen on the next
                            // tick, up to 100 ms later, and at the start of onFinish, and the timer
                            // cancels itself on that tick. The remaining time stays as it was at
                            // the last tick that ran.
                            cancel(); // Cancelar la cuenta atrás
                        }
                    }

                    public void onFinish() {
                        // If the user paused or left during the final interval, finishing is
                        // skipped, so the rest screen is not opened while paused or a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Comenzar la cuenta atrás
                timer.start();
                // The spoken cue is queued after the timer starts. ttsManager is created later in
                // onCreate, but before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpokleo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpokleo);
                }

            }
        });


        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler does not check isPaused first, so repeated presses repeat the spoken
                // cue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpokleo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpokleo);
                }
                isPaused = true; // Establecer el booleano en true
            }
        });
        ImageView btn_left = findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish, so a tick or onFinish still pending from the
                // timer does nothing once the screen is leaving.
                isPaused = true; // Establecer el booleano en true
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToDo = getResources().getString(R.string.pausa);
                    String textToSpokleo = ejercicioName;
                    ttsManager.initQueue(textToDo + textToSpokleo);
                }
                // Goes to the rest screen before this exercise, with no transition animation.
                Intent a = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(a);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView btn_right = findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Establecer el booleano en true
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToDo = getResources().getString(R.string.pausa);
                    String textToSpokleo = ejercicioNext;
                    ttsManager.initQueue(textToDo + textToSpokleo);
                }
                // Skips ahead to the same rest screen that the end of the countdown opens.
                Intent a = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(a);
                overridePendingTransition(0,0);
                finish();
            }
        });




        ImageView btn_buttonClose = findViewById(R.id.buttonClose);
        btn_buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself; the instance is not used
                // further.
                Dialog_Cerrar_Rutina dialog = new Dialog_Cerrar_Rutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true; // Establecer el booleano en true
            }
        });
        ImageView btn_buttonShare = findViewById(R.id.buttonShare);
        btn_buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establecer el booleano en true
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                // Sharing pauses the exercise and hands the text to the system chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Inicializar TextToSpeech

        ttsManager = new TTSManager();
        // Must exist before any spoken cue, because the click listeners and onCountdownFinish all
        // call it.
        ttsManager.init(this);

        // First run: 50000 ms in 100 ms steps, started as soon as the screen is created.
        timer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0 to 100. At the start 50000 / 500 = 100, halfway
                    // 25000 / 500 = 50, and integer division rounds down.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar la cuenta atrás
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

// Comenzar la cuenta atrás
        timer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a fresh one is requested so one can be ready for a
        // later show.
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
        // Restarts the animation each time the screen becomes visible, whatever isPaused holds;
        // the countdown stays as the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses, the same as the
        // close button.
        new Dialog_Cerrar_Rutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true; // Establecer el booleano en true
    }

    /**
     * Reached only from an onFinish whose flags were both clear. The bar is forced to 0 because
     * the last tick may have left it above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToDo = getResources().getString(R.string.pausa);
            String textToSpokleo = ejercicioNext;
            ttsManager.initQueue(textToDo + textToSpokleo);
        }
        // Same destination as the next button.
        Intent a = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(a);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner once; its listener callbacks do nothing.
     */
    private void setUpBottomBanner () {
        //Create a new ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Start loading the ad in the background.
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner is paused and resumed along with the screen, but these lifecycle calls leave the
     * countdown untouched.
     */
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any further ticks once the screen is gone; the flags alone would
        // only stop the timer on its next tick.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Called at creation and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the close-routine dialog from its constructor. Only the exit button changes
     * state; the other two just dismiss and leave the exercise paused.
     */
    private class Dialog_Cerrar_Rutina {
        private Dialog_Cerrar_Rutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog the same way as the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's activities, then opens the level screen and shows the
                    // interstitial. isCanceled is set so that no leftover tick or onFinish from
                    // this screen acts afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
