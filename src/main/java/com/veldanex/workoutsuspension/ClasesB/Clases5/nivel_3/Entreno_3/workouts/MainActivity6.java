/*
 * Runs one timed exercise screen in a suspension-training routine: it plays a looping GIF from
 * assets, counts 20 seconds down on a text label and a progress bar, and then hands off to the
 * Pause_7 screen. The countdown is shared state: isPaused and isCanceled are flags, and each tick
 * checks them to decide whether to keep the timer or cancel it. timeRemaining records the last
 * remaining time, and the continue button rebuilds a fresh timer from it. Pause, info, share,
 * close and back only set isPaused. The left, right and exit actions also set isCanceled before
 * leaving, so a late onFinish cannot navigate a second time. Spoken cues and the whistle depend on
 * the "voz" and "pito" default preferences, both on unless set otherwise.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be frozen; the next tick that sees it cancels the running
     * timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that neither tick nor onFinish acts after navigation
     * has started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; the progress formula divides by duration * 10 so that the bar
     * reads from 100 down to 0.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);

        // Opening the info dialog freezes the GIF and the countdown; nothing here resumes them, so
        // the user must press continue afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed, the view stays without an
        // animation, and the countdown still runs.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can capture them and pass them on as extras
        // to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_clases = findViewById(R.id.info);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String durac = "20";
        // The value 20 becomes the countdown length: 20 * 1000 = 20000 ms for the first timer.
        duration = Integer.parseInt(durac);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which prevents a second timer from being started
                // alongside one that is still running.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The paused timer may already have cancelled itself on a tick, but it is
                // cancelled again here in case no tick has run since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 20 this is millisUntilFinished / 200, e.g. 20000 ms
                            // gives 100, 10000 ms gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            // Saved on every 100 ms tick, so a resume restarts from, at most, one
                            // tick interval later than the true remaining time.
                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();
                            return;
                        }
                    }

                    public void onFinish() {
                        // A pause or a navigation that arrives after the last tick must not
                        // trigger the automatic hand-off to Pause_7.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference enables the spoken cue when it is true or has never been
                // set.
                boolean mute = sharedPref.getBoolean("voz", true);
                if (mute){
                    String saveText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(saveText);
                }
            }
        });

        // Pausing only sets the flag; the running timer stops itself on its next tick, and
        // timeRemaining keeps the value from the tick before.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                boolean mute = sharedPref.getBoolean("voz", true);
                if (mute){
                    String saveText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(saveText);
                }

                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels itself and its
                // onFinish cannot also start Pause_7.
                isPaused = true;
                isCanceled = true;

                boolean mute = sharedPref.getBoolean("voz", true);
                if (mute){
                    // This button announces the current exercise and opens Pause_6, while the
                    // right button and the natural finish announce ejercicioNext and open Pause_7.
                    String saveText = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(saveText);
                }

                Intent i = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(i);
                // Passing zero for both transitions swaps screens with no animation, and finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean mute = sharedPref.getBoolean("voz", true);
                if (mute){
                    String saveText = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(saveText);
                }

                Intent i = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        // spinner and progressBar are looked up with the same id, so the 180° rotation applies to
        // the bar that the timer updates.
        ProgressBar spinner = findViewById(R.id.progressBar);
        spinner.setRotation(180f);

        progressBar =  findViewById(R.id.progressBar);
        textView =  findViewById(R.id.timer);

        // Built before any click can be handled, since listeners only fire after onCreate returns;
        // the listeners above rely on this to find ttsManager non-null.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);

        long duration2 = duration*1000;

        // Starts the first countdown as soon as the screen is created; later timers are only
        // created by the continue button.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                    return;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {

        super.onStart();

        // Restarts the GIF each time the screen becomes visible; the countdown flags are left
        // unchanged here.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {

        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close-routine dialog and freezes the GIF and
        // the timer as the close button does.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless confirmation dialog as a side effect of its constructor; the
     * caller keeps no reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog; the countdown stays paused
            // until the screen's continue button is pressed.
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled stops the timer's callbacks before
                    // finishAffinity clears this task's activities and the routine's overview
                    // screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno3.class));
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    /**
     * Reached only from onFinish when neither flag is set: it empties the bar, plays the optional
     * whistle and cue, then moves on to Pause_7 as the right button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito){
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean mute = sharedPref.getBoolean("voz", true);
        if (mute){
            String saveText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(saveText);
        }

        Intent i = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner () {

        // Registers DEVICE_ID as a test device on the request, then loads it into the banner found
        // in onCreate; the listener callbacks do nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that run when the banner was never assigned.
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
        // Cancelling here stops ticks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
