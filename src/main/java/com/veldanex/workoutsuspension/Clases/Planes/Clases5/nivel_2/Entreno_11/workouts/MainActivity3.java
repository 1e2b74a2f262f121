/*
 * Runs one 40-second timed exercise screen with a title, a GIF from assets, a countdown text and a
 * progress bar, then hands off to Pause_4 when the time runs out. Click handlers and timer
 * callbacks share isPaused, isCanceled and timeRemaining. Handlers set the flags, and the live
 * timer checks them on each tick and cancels itself. continuar builds a new timer from
 * timeRemaining. The left and right buttons leave for Pause_3 or Pause_4, and close or back open a
 * dialog whose exit button ends the task and opens Clase5Nivel2Entreno11. Voice and whistle cues
 * follow the "voz" and "pito" preferences, and a bottom banner ad follows the lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created near the end of onCreate. Every click handler and onCountdownFinish call initQueue
     * on it, and no click can run before onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Seconds for the countdown, fixed at 40. It is also the divisor base for the progress value,
     * so it must be set before a timer starts and must not be zero.
     */
    private int duration;
    /**
     * Set by every handler that holds the exercise and cleared only by continuar. The timer
     * cancels itself on the first tick that sees it set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a still-running timer neither draws nor reaches
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by an unpaused tick; continuar resumes from this value.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Filled once in onCreate. The first four go to the detail screen, and ejercicioNext is the
     * name spoken on the way to Pause_4.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held in portrait so rotation does not rebuild the activity and run onCreate, which would
        // start a new full-length timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog only stops the GIF and sets the flag; the countdown stops on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset name read into bytes below and also sent to the detail screen as the "gif" extra.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView imageView = (ImageView) this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView)this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF asset is loaded fully into memory. An IOException is caught and ignored, so the
        // rest of onCreate still runs and the timer starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final locals captured by the info listener, holding the values set just above.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer3 = (ImageView) this.findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout icono = (LinearLayout) this.findViewById(R.id.info);

        icono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen. On return isPaused is still true, so time stays frozen
                // until continuar.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal always parses to 40, so every run of this screen lasts 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns unless paused, so repeated presses while counting do not stack timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have ticked since the pause, so it is cancelled here to
                // keep a single live timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // resume the countdown from the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Uses the same tick rule as the first timer: with 12000 ms left, the text
                    // shows 12000 / 1000 = 12 and the bar 12000 / 400 = 30.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish reached after a new pause or stop is ignored.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // getBoolean defaults to true, so the resume cue plays unless "voz" is stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    String text4 = text1;
                    ttsManager.initQueue(text4);
                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    String text4 = text1;
                    ttsManager.initQueue(text4);
                }
                // The timer keeps running until its next tick reads this flag and cancels;
                // timeRemaining stays at the last unpaused value.
                isPaused = true;
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the live timer cancel and its onFinish return, so it
                // cannot open Pause_4 after this screen has already left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    String text4 = text1 + text2;
                    // The pausa text is joined directly to the current exercise name.
                    ttsManager.initQueue(text4);
                }
                // left goes to Pause_3 and right goes to Pause_4, which is the same screen the
                // countdown opens when it ends. The spoken text names the current exercise for
                // left and the next one for right.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing after the jump keeps this exercise off the back stack.
                finish();
            }
        });
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same stop as the left button, so only this handler navigates.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    String text4 = text1 + text2;
                    ttsManager.initQueue(text4);
                }
                // Pause_4, with the next exercise name spoken just before.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself as it is built. The exercise is paused so the countdown
                // cannot end the screen behind the dialog.
                DialogCerrarRutina diDialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser; the exercise stays
                // paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the falling value is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Set before the first timer starts, so onCountdownFinish can always speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in int arithmetic, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Draws the remaining whole seconds and progress only while neither flag is set;
                // otherwise the timer cancels itself.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling inside the tick ends further ticks. timeRemaining is left at the
                    // last unpaused value for continuar.
                    cancel();
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set, so a timer that reaches
            // zero before its next tick sees the flags does not move on to Pause_4.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        // Restarts only the GIF when the screen is visible again; the countdown remains held while
        // isPaused is true.
        super.onStart();
        (gifImageView).startAnimation();
    }

    @Override
    protected void onStop() {
        // The GIF stops while the screen is hidden; the timer is not changed here.
        super.onStop();
        (gifImageView).stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses instead of leaving the screen.
        DialogCerrarRutina diDialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This method is reached only from a timer's onFinish. It plays the cues, then replaces this
     * screen with Pause_4 and finishes this one.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0, since the last tick ran before the count reached zero and may have
        // left a small nonzero value.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Announces the next exercise with the same text the right button speaks.
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            String text4 = text1 + text2;
            ttsManager.initQueue(text4);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing keeps the completed exercise off the back stack behind Pause_4.
        finish();

    }

    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog, and nothing keeps the instance. Its handlers act
         * on the enclosing activity's flag and task.
         */
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the cerrar and continuar buttons,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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
                public void onClick(View view) {
                    // Set first so no running timer can reach Pause_4 while the task closes.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, and then the plan screen is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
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

    /**
     * Loads one banner request that lists DEVICE_ID as a test device; both listener callbacks are
     * empty.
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

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The null check covers a banner view that was not found in the layout.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in front.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels the timer outright, because a timer that was never paused would otherwise
            // keep ticking after destroy.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
