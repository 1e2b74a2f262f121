/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, a GIF read from assets
 * and a 40-second countdown with a progress bar, and speaks prompts through TTSManager when the
 * "voz" preference is on. Two flags, isPaused and isCanceled, are shared by every click handler
 * and by the timer callbacks. Pausing only sets a flag, and the running timer calls cancel() on
 * its next tick; resuming builds a fresh timer from the last recorded timeRemaining. When the
 * countdown ends, or the user skips forward, the activity opens Pause_7 and finishes; skipping
 * back opens Pause_6, and a close dialog can instead clear the task and reopen the
 * Clase5Nivel2Entreno1 menu.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity{

    /**
     * Passed to the ad request builder so this device is registered as a test device for the
     * bottom banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; also the divisor base for the progress value, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    /**
     * True while the countdown is held: set by pause, info, detail, share, close and back, and
     * cleared only by the continue icon.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that this screen is being left, so a timer that is still live neither updates the
     * views nor triggers onCountdownFinish a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Per-exercise data: the name goes to the title and the voice prompts, the next name is spoken
     * when moving on, and name, description, GIF and video are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mInfoView = (ImageView) findViewById(R.id.buttonInfoClases);
        mInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused before opening the dialog freezes
                // both the GIF and the countdown while the info popup is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(MainActivity6.this); //hago una instancia del PopUp
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        final ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_05);

        final TextView mTituloView = (TextView) findViewById(R.id.titulo);
        mTituloView.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into memory from the assets folder, because GifImageView takes
            // raw bytes rather than a resource id.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //DATOS
        ImageView mEjer6 = (ImageView) findViewById(R.id.ejer6); mEjer6.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout mDetail = (LinearLayout) findViewById(R.id.info);
        mDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the detail screen pauses the countdown; when the user comes back,
                // onStart restarts the animation, but the timer resumes only through the continue
                // icon.
                gifImageView.stopAnimation();
                isPaused = true;
                //Iniciamos una nueva activity
                Intent intentDetail = new Intent(MainActivity6.this, DetailActivityClases.class);
                //Enviamos informacion del ejercicio
                intentDetail.putExtra("titulo",titulo);
                intentDetail.putExtra("desc",desc);
                intentDetail.putExtra("gif",gif);
                intentDetail.putExtra("video",video);
                startActivity(intentDetail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the tap when not paused keeps a second timer from running alongside one
                // that is still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here as well lets the new timer's ticks pass the check in
                // onTick.
                isCanceled = false;

                if (timer != null) {
                    // Any earlier timer is cancelled before being replaced, so only one timer
                    // object writes to the views.
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and a paused timer cancels itself; a new timer
                        // is built on every resume.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: with duration 40 the divisor is
                            // 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // A missing "voz" preference counts as true, so voice prompts are on by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String aufStr = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks are only delivered
                    // after onCreate returns, so it is already set when this runs.
                    ttsManager.initQueue(aufStr);
                }

            }
        });

        ImageView mPausa = (ImageView) findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String aufStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(aufStr);
                }

                // Only the flag is set here; the running timer sees it on its next tick, which
                // also leaves timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView mAtras = (ImageView) findViewById(R.id.left);
        mAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags before leaving stops the old timer from updating the views or
                // calling onCountdownFinish while this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String aufStr = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // The spoken text is the pause string followed directly by the current
                    // exercise name, with no separator added here.
                    ttsManager.initQueue(aufStr + ejer);
                }

                //Iniciamos una nueva activity
                Intent intentAtras = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intentAtras);
                // Passing 0, 0 removes the transition animation, so the switch to the pause screen
                // is immediate.
                overridePendingTransition(0, 0);
                // Finishing keeps this exercise off the back stack, so Back from Pause_6 does not
                // return here.
                finish();
            }
        });

        ImageView mNext = (ImageView) findViewById(R.id.right);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String aufStr = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    // Unlike the back arrow, this announces the next exercise's name, matching
                    // what onCountdownFinish speaks.
                    ttsManager.initQueue(aufStr + ejer);
                }

                //Iniciamos una nueva activity
                Intent intentNext = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intentNext);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hago una instancia del DialogCerrarRutina
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mShareView = (ImageView) findViewById(R.id.buttonShare);
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, since the chooser covers the screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"); //Con esto me lleva a otra app la info
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //PROGRESSBAR + TIMER
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the opposite end as progress
        // falls from 100 to 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Voice output depends on this init; every later initQueue call in the screen relies on it
        // having run.
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, and each 100 ms tick updates the seconds label and the bar.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 39999 ms shows "39" and the label
                    // shows "0" during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer that still reaches its end must not advance to the
                // next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarting here resumes the GIF each time the activity becomes visible, for example
        // after returning from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Hago una instancia del DialogCerrarRutina
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // SI PULSO EN CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // SI PULSO EN SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the screen cancelled first keeps any last tick or finish callback
                    // from opening Pause_7 after the routine has been abandoned.
                    isCanceled = true;
                    //Abandonamos todas las activities abiertas
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, so the
                    // menu started next is not stacked on top of the workout.
                    finishAffinity();
                    //ABRIMOS EL MENU DE LA CLASE CON UNA NUEVA ACTIVITY
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class);
                    startActivity(intent);
                }
            });

            // SI PULSO EN CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true; the countdown resumes only when the user
                    // taps the continue icon.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // The bar is set to 0 explicitly, because the last tick usually leaves it at a small
        // positive value.
        progressBar.setProgress(0);

        // A missing "pito" preference counts as true, so the whistle plays by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String aufStr = getResources().getString(R.string.pausa);
            String eNext = ejercicioNext;
            ttsManager.initQueue(aufStr + eNext);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        MainActivity6.this.startActivity(intent);
        MainActivity6.this.overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack once the pause screen has been
        // started.
        MainActivity6.this.finish();
    }

    /**
     * Configure bottom banner AdView
     */
    private void setUpBottomBanner() {
        /*
            Configure banner ad.
         */

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events of the banner have no effect on the
        // screen.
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
        // The banner is forwarded the activity's own resume, pause and destroy calls; the null
        // checks cover a call before onCreate has assigned it.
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
        // Cancelling the timer on destroy stops callbacks that would touch views or start Pause_7
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
