/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise's strings and
 * an animated GIF from assets, wires the control buttons and starts a 35-second countdown. The
 * countdown shows the seconds left and a progress bar, and saves the time left so the continue
 * button can rebuild a timer from that point. Every pause path only sets isPaused or isCanceled;
 * the running timer sees the flag on its next tick and stops itself. When the countdown ends, or
 * the user skips either way, the screen may whistle and speak, opens a Pause_6 or Pause_7 screen
 * and finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate; the info, skip and finish paths read these to build
     * intents and spoken text.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;

    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;

    /**
     * Set by every pause path and cleared only by the continue button; both timers read it on each
     * tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (skip or exit), so a timer still ticking neither updates
     * views nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each live tick and used by the continue button as the length
     * of the new timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewA) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other pause paths, this only raises the flag; the countdown stays
                // stopped until the continue button is pressed.
                new DialogInfoClases5Nivel1Entreno11(MainActivity6.this);
            }
        });
    ejercicioName = getResources().getString(R.string.trx_12);
    ejercicioDesc = getResources().getString(R.string.trx_12);
    ejercicioGif = "trx_12.gif";
    ejercicioVideo = "0ClPx1LCoBg";
    ejercicioNext = getResources().getString(R.string.trx_19);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset can't be read,
            // the exception is swallowed and the view stays without an animation, but the screen
            // still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herramienta = (ImageView) findViewById(R.id.ejer6);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout titulo5 = (LinearLayout) findViewById(R.id.info);
        titulo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewA) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the four exercise values as extras under the keys
                // titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dauer = "35";
        // Exercise length in seconds. The timers multiply it by 1000 for milliseconds and by 10 to
        // scale the progress bar.
        duration = Integer.parseInt(dauer);

        //Anzeigen
         mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Resuming only makes sense after a pause; without this check a second tap would start
            // a second timer alongside the first.
            if (!isPaused) return;
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
                // The old timer is cancelled outright before it is replaced, so it can't keep
                // ticking next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for whatever the last live tick saved. For example, a pause
                // at 17.5 s left resumes with a 17500 ms timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each timer checks the flags on every 100 ms tick and cancels itself, so
                        // setting isPaused or isCanceled is enough to stop it.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voz preference, true by default, gates every spoken prompt on this screen.
                if (sharedPref.getBoolean("voz", true)){
                    String weiterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterText);
                }
            }
        });

        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewA) {
            gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pausePuls = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausePuls);
                }
            // The timer is not cancelled here; it stops itself on its next 100 ms tick, so up to
            // one more tick can pass first.
            isPaused = true;
            }
        });


        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewA) {
            isPaused = true;
            // isCanceled is set as well as isPaused, so a tick or onFinish still queued can't call
            // onCountdownFinish after this screen has moved on.
            isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                String pausaText = getResources().getString(R.string.pausa);
                String nextText = ejercicioName;
                // Speaks the pause text followed by the current exercise's name, which is the one
                // this skip goes back to.
                ttsManager.initQueue(pausaText + nextText);
                }
            // overridePendingTransition(0, 0) turns off the switch animation, and finish removes
            // this screen so it does not remain behind the pause screen.
            Intent Pause2 = new Intent(MainActivity6.this, Pause_6.class);
            startActivity(Pause2);
            overridePendingTransition(0, 0);
            finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewA) {
            isPaused = true;
            isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                String pausaText = getResources().getString(R.string.pausa);
                // Uses the next exercise's name, which matches the automatic path in
                // onCountdownFinish.
                String nextText = ejercicioNext;
                ttsManager.initQueue(pausaText + nextText);
                }
            Intent Pause2 = new Intent(MainActivity6.this, Pause_7.class);
            startActivity(Pause2);
            overridePendingTransition(0, 0);
            finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewA) {
            // Opens the exit confirmation and pauses. The countdown stays stopped even if the
            // dialog is dismissed, until the continue button is pressed.
            new DialogCerrarRutina(MainActivity6.this);
            gifImageView.stopAnimation();
            isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewA) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
                String workouts = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, workouts);
            sendIntent.setType("text/plain");
            // Sends a fixed plain-text store link through the system share chooser.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it shrinks from the other side as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is created and initialised before the first timer starts, and before any
        // listener above can be clicked, because those listeners call initQueue on it.
        ttsManager.init(MainActivity6.this);

        long timerDuration = duration * 1000;
        // The first timer ticks every 100 ms. At 17500 ms left the text shows 17500/1000 = 17 and
        // the progress is 17500/(35*10) = 50. It starts at 100 and falls to 0.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
                this.cancel();
            } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
            // A timer that ran out after a pause or a skip must not advance the workout; only an
            // undisturbed run reaches onCountdownFinish.
            if (isPaused || isCanceled) return;
            onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it pauses and asks for
        // confirmation through the dialog instead.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It resets the bar, plays the
     * optional whistle (pito preference) and announces the next exercise, then goes on to Pause_7
     * exactly as the right-skip button does.
     */
    private void onCountdownFinish() {
    progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
        SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
        String pausaText = getResources().getString(R.string.pausa);
        String nextText = ejercicioNext;
        ttsManager.initQueue(pausaText + nextText);
        }
        Intent Pause2 = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(Pause2);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog itself, so callers only create an instance. As
     * an inner class it can set isCanceled and start activities on the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or an outside tap, which has the
            // same effect as the close and continue buttons: the screen is left paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as abandoned before the screens are torn down, so no late
                    // timer callback can start the next screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task. The
                    // workout overview screen is then started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with a registered test device ID and the listener callbacks are
        // empty, so loading has no effect on the workout flow.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls working even if the view lookup returned no
        // banner.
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
        // Cancels the timer so no more ticks reach the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
