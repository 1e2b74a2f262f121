/*
 * Shows one timed exercise on the shared activity_clase_ejercicio layout: a 35-second countdown
 * drives the timer text and progress bar, and when it ends onCountdownFinish moves on to Pause_3.
 * The timer, the buttons and the exit dialog share isPaused and isCanceled, and once either is set
 * the running timer cancels itself on its next 100 ms tick and its onFinish does nothing. Each
 * tick stores the milliseconds left in timeRemaining, which continue uses to build a replacement
 * timer. Left and right jump to Pause_2 or Pause_3, and the close button or back opens an exit
 * dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.Clase6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.DialogInfoClases6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every move to another screen from here uses a zero-length transition and finishes this activity,
 * so it does not stay in the back stack under the next screen.
 */
public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise length in seconds; the tick handlers divide by it, and they name it
     * MainActivity2.this.duration because a local duration shadows it in the timer setup.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Raised by info, detail, pause, close, share, back and both arrows; only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrows and by the exit button of the dialog; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick that runs unpaused.
     */
    private long timeRemaining = 0L;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * ejercicioNext is used only in the cue spoken when heading to Pause_3, whether by skipping
     * right or by the countdown ending.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;
    ImageView ejer8, ejer9, ejer10;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Pausing before the info dialog opens means the countdown stays stopped after it closes,
        // until continue is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(MainActivity2.this);

            }
        });

        // These resource and asset names set which exercise this screen shows; the GIF and video
        // values are also forwarded to DetailActivityClases.
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";
        ejercicioNext = getResources().getString(R.string.z74);
        // Hides ejer11 through ejer15 of the shared layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into memory; a missing asset is ignored and the screen works
        // without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Effectively final copies captured by the detail listener below.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // ejer2 of the shared layout is given the ic_tool_8 icon.
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        // Pauses before opening the detail screen; returning restarts the GIF in onStart, but the
        // countdown stays stopped until continue.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo" , title);
                intent.putExtra("desc" , desc);
                intent.putExtra("gif" , gif);
                intent.putExtra("video" , video);
                MainActivity2.this.startActivity(intent);
            }
        });

        //voz y pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

//tiempo de inicio ejercicio
        duration = Integer.parseInt("35");

        //añadir publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner is assigned just above because setUpBottomBanner loads the ad straight
        // into it.
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue is ignored unless paused, so it never starts a second timer next to one
                // that is running.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // This local duration shadows the field and holds the saved remaining time, e.g.
                // 12 800 ms after pausing with 12.8 seconds left.
                long duration = timeRemaining;
                long interval = 100;
                // With both flags just cleared, an old timer that has not ticked since the pause
                // would keep going; cancelling it leaves only the new timer counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full length, so resuming at 12 800 ms
                            // shows 12 800 / 350 = 36 instead of jumping back to 100.
                            int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante mientras el temporizador está en ejecución
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is queued after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String audioText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(audioText);
                }
            }
        });


        // Queues the pause cue and then raises the flag; the timer stops on its next tick, and
        // timeRemaining keeps the value from the last running tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String audioText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(audioText);
                }
                isPaused = true;

            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled makes the running timer cancel on its next tick instead of
                // reaching onFinish and opening Pause_3 after this screen has already moved to
                // Pause_2.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The pausa string and the exercise name are joined directly, with no
                    // separator added between them.
                    String audioText = getResources().getString(R.string.pausa);
                    String audioTEXT = ejercicioName;
                    ttsManager.initQueue(audioText + audioTEXT);
                }

                // Pause_2 replaces this screen with no animation.
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Cancelling here keeps the running timer from calling onCountdownFinish, which
                // would start Pause_3 a second time.
                isCanceled = true;

                // Speaks the same cue as onCountdownFinish, but skipping plays no whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    String audioText = getResources().getString(R.string.pausa);
                    String audioTEXT = ejercicioNext;
                    ttsManager.initQueue(audioText + audioTEXT);
                }

                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        // Opens the exit dialog and pauses; its close and continue buttons only dismiss it, so the
        // countdown resumes only through continue.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Pauses, then offers the store link as plain text through the system chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                MainActivity2.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The views and the TTS manager used by onTick and onCountdownFinish are all set up before
        // the first timer starts below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35 000 ms, counted down in 100 ms steps.
        long duration = this.duration * 1000;
        long interval = 100;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and exit handlers stop it only through the isPaused and isCanceled
                // flags.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 34 950 ms shows 34, and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Hundredths of the full length remaining: 35 000 / 350 = 100 and 17 500 / 350
                    // = 50.
                    int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante mientras el temporizador está en ejecución
                }
            }

            @Override
            public void onFinish() {
                // A timer reaching zero after a pause or an exit must not play cues or move on to
                // Pause_3.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero: the bar is cleared, the whistle and spoken cue play if
     * enabled, and this screen is replaced by Pause_3 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Both cue switches default to on when the preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String audioText = getResources().getString(R.string.pausa);
            String audioTEXT = ejercicioNext;
            ttsManager.initQueue(audioText + audioTEXT);
        }
        // finish removes this screen, so it does not stay under Pause_3 in the back stack.
        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds an ad request marked for the DEVICE_ID test device and loads it into the bottom
     * banner; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request a bottom banner ad.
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

    /**
     * Forwards resume to the banner, paired with the pause in onPause, so ad refresh only runs
     * while the screen is in the foreground.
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

    /**
     * Cancelling the countdown stops a destroyed screen from reaching onCountdownFinish and
     * starting Pause_3; the banner is then destroyed to release it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Built and shown by its constructor alone; as an inner class its buttons can set isCanceled
     * and close this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this screen and the activities beneath it in the task
                    // before Clase6Nivel1Entreno20 opens, whereas Pause_8's dialog only finishes
                    // itself.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class));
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
}
